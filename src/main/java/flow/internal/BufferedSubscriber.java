/*
 * Collects the items of one inner publisher into a queue that its owner polls directly, reporting
 * failures through the onError callback. In FlatMapFlow the owner passes its drain as onUpdate and
 * its own onError as the error callback. The owner also sets cancelled, cancels upstream and
 * clears buffer from outside. Once done or cancelled is true, every later signal is ignored.
 */
package flow.internal;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Inner subscriber that queues items. onUpdate is a wake-up signal: it runs after a successful
 * subscribe and after each queued item, not only at the end.
 */
public final class BufferedSubscriber<T> implements Subscriber<T> {

    public final Runnable onUpdate;

    public final Consumer<Throwable> onError;

    /**
     * The owner removes items from here itself; this class only adds to it.
     */
    public final Queue<T> buffer = SubscriptionHelper.createQueue();

    public volatile boolean done;

    /**
     * Set by the owner when it cancels this inner, not by any method here.
     */
    public volatile boolean cancelled;

    /**
     * Stays null until onSubscribe; the owner reads it to request more or to cancel.
     */
    public final AtomicReference<Subscription> upstream = new AtomicReference<>();

    public BufferedSubscriber(Runnable onUpdate, Consumer<Throwable> onError) {
        this.onUpdate = onUpdate;
        this.onError = onError;
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        if (SubscriptionHelper.setOnce(upstream, subscription)) {
            onUpdate.run();
        }
    }

    @Override
    public final void onNext(T t) {
        if (!done && !cancelled) {
            // A rejected offer means the queue is full, so the item is dropped and a queue-full
            // error goes to the callback instead.
            if (buffer.offer(t)) {
                onUpdate.run();
            } else {
                // Exceptions thrown by the error callback are reported here rather than thrown
                // back into the publisher.
                try {
                    onError.accept(AppUtils.queueFullError(buffer));
                } catch (Throwable e) {
                    AppUtils.reportError(e);
                }
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        // Unlike onComplete, this leaves done unchanged; ending the stream is left to the
        // callback, which in FlatMapFlow marks the outer subscriber done.
        if (!done && !cancelled) {
            try {
                onError.accept(t);
            } catch (Throwable e) {
                AppUtils.reportError(e);
            }
        }
    }

    @Override
    public final void onComplete() {
        if (!done && !cancelled) {
            // done is set before the wake-up, so the owner sees this inner as finished once its
            // buffer is empty.
            done = true;
            onUpdate.run();
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append("BufferedSubscriber{")
                .append("buffer=").append(buffer)
                .append(", done=").append(done)
                .append(", cancelled=").append(cancelled)
                .append('}')
                .toString();
    }
}
