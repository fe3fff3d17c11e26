/*
 * Lets push-style code feed a subscriber. The source callback receives an emitter and pushes items
 * and terminal signals into it. The emitter queues them and releases them as demand allows.
 * Subscribing hands the emitter to the subscriber before running the source, so the subscriber can
 * request before anything is pushed. Each emitter signal calls drain, and a stored error or
 * completion goes downstream only after every queued item.
 */
package flow.internal;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.Queue;

public class CreateFlow<T> extends Flow<T> {

    public final Consumer<Emitter<? super T>> source;

    public CreateFlow(Consumer<Emitter<? super T>> source) {
        this.source = source;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        CreateEmitter<T> emitter = new CreateEmitter<>(subscriber);
        subscriber.onSubscribe(emitter);
        try {
            source.accept(emitter);
        } catch (Throwable e) {
            AppUtils.reportError(e);
            subscriber.onError(e);
        }
    }

    public static class CreateEmitter<T> extends BackpressureSubscription implements Emitter<T>, Subscription {

        public final Queue<T> queue = SubscriptionHelper.createQueue();

        public final Subscriber<? super T> downstream;

        public volatile boolean done;

        /**
         * Written together with done; null at that point means normal completion.
         */
        public volatile Throwable error;

        public CreateEmitter(Subscriber<? super T> downstream) {
            super(downstream::onError);
            this.downstream = downstream;
        }

        @Override
        public boolean canEmit(long requested) {
            // Example: the queue holds a, b, c and requested is 2, so a and b are sent, demand
            // drops by 2 and c waits for the next request.
            long emitted = 0;
            while (emitted != requested) {
                if (queue.isEmpty()) {
                    break;
                }
                // Cancelling discards whatever is still queued and stops draining.
                if (cancelled) {
                    queue.clear();
                    return false;
                }
                downstream.onNext(queue.poll());
                emitted++;
            }
            // The terminal signal waits for an empty queue, so items pushed before onComplete or
            // onError still arrive first.
            if (done && !cancelled && queue.isEmpty()) {
                Throwable error = this.error;
                if (error != null) {
                    downstream.onError(error);
                } else {
                    downstream.onComplete();
                }
                return false;
            }
            addRequested(-emitted);
            return true;
        }

        @Override
        public void onNext(T item) {
            if (!done && !cancelled) {
                // A null item is turned into an error, which ends the emitter.
                if (item == null) {
                    onError(new NullPointerException("onNext called with null"));
                    return;
                }
                if (!queue.offer(item)) {
                    onError(AppUtils.queueFullError(queue));
                    return;
                }
                drain();
            }
        }

        @Override
        public void onError(Throwable error) {
            if (!done && !cancelled) {
                // A null error is replaced so that canEmit still reports an error instead of
                // taking the completion branch.
                this.error = error == null ? new NullPointerException("onError called with null") : error;
                done = true;
                drain();
            }
        }

        @Override
        public void onComplete() {
            if (!done && !cancelled) {
                done = true;
                drain();
            }
        }
    }
}
