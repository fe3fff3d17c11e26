/*
 * Moves delivery of a source's items and terminal signals onto an executor. ObserveOnSubscriber
 * queues each item and records errors and completion in error and done. On every signal it submits
 * itself to the executor, and run() calls the base drain, where canEmit sends queued items
 * downstream within demand. The terminal signal goes out once the queue is empty. Requests and
 * cancellation from downstream go straight to the source subscription.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class ObserveOnFlow<T> extends Flow<T> {

    public final Publisher<T> source;

    public final Executor executor;

    public ObserveOnFlow(Publisher<T> source, Executor executor) {
        this.source = source;
        this.executor = executor;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        source.subscribe(new ObserveOnSubscriber<>(subscriber, executor));
    }

    public static class ObserveOnSubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription, Runnable {

        public final Subscriber<? super T> downstream;

        public final Queue<T> queue = SubscriptionHelper.createQueue();

        public final Executor executor;

        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        public volatile boolean done;

        public volatile Throwable error;

        public ObserveOnSubscriber(Subscriber<? super T> downstream, Executor executor) {
            super(downstream::onError);
            this.downstream = downstream;
            this.executor = executor;
        }

        @Override
        public final void onCancel() {
            SubscriptionHelper.cancel(upstream);
        }

        @Override
        public final void onRequest(long n) {
            upstream.get().request(n);
        }

        // Draining happens on the executor; run() hands back to the base drain.
        @Override
        public final void drain() {
            // Every signal, including each single item, submits this subscriber to the executor as
            // a new task.
            executor.execute(this);
        }

        @Override
        public final boolean canEmit(long requested) {
            // Example: the queue holds a and b and requested is 5, so both are sent and the loop
            // stops at the empty queue. If done is already set, the terminal signal follows in the
            // same run.
            long emitted = 0;
            while (emitted != requested) {
                if (cancelled || queue.isEmpty()) {
                    break;
                }
                downstream.onNext(queue.poll());
                emitted++;
            }
            if (cancelled) {
                queue.clear();
                return false;
            }
            // The terminal signal waits for an empty queue, so an error does not overtake items
            // received before it.
            if (done && queue.isEmpty()) {
                Throwable error = this.error;
                if (error != null) {
                    downstream.onError(error);
                } else {
                    downstream.onComplete();
                }
                return false;
            }
            return true;
        }

        @Override
        public final void onNext(T t) {
            // A full queue becomes a stored queue-full error; the item is dropped and the stream
            // ends once earlier items have drained.
            if (!queue.offer(t)) {
                error = AppUtils.queueFullError(queue);
                done = true;
                drain();
                return;
            }
            drain();
        }

        @Override
        public final void onSubscribe(Subscription subscription) {
            if (SubscriptionHelper.setOnce(upstream, subscription)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            // error is written before done, so a run that reads done as true also sees the error.
            error = throwable;
            done = true;
            drain();
        }

        @Override
        public final void onComplete() {
            done = true;
            drain();
        }

        @Override
        public void run() {
            // Calls the base drain directly, because the overridden drain would only submit
            // another task.
            super.drain();
        }
    }
}
