/*
 * Maps each source item to an inner publisher and emits the inners' items downstream one inner at
 * a time, in the order the source items arrived. Each source item creates a BufferedSubscriber,
 * which is queued in inners and subscribed to the mapped publisher, and every inner signal calls
 * back into drain. canEmit empties only the head inner's buffer, requests more from it while it is
 * alive, and removes it once it is finished, so later inners receive no requests until they reach
 * the head. Completion waits for the source and every inner; an error ends the stream and cancels
 * all inners.
 */
package flow.internal;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

public class FlatMapFlow<T, U> extends Flow<U> {

    public final Publisher<T> source;

    public final Function<? super T, ? extends Publisher<? extends U>> mapper;

    public FlatMapFlow(Publisher<T> source, Function<? super T, ? extends Publisher<? extends U>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void a(Subscriber<? super U> subscriber) {
        source.subscribe(new FlatMapSubscriber<>(subscriber, mapper));
    }

    public static class FlatMapSubscriber<T, U> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        public final Subscriber<? super U> downstream;

        public final Function<? super T, ? extends Publisher<? extends U>> mapper;

        /**
         * Inner subscribers in source order; only the head is drained and asked for more.
         */
        public final Queue<BufferedSubscriber<U>> inners = SubscriptionHelper.createQueue();

        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        /**
         * Set by onError, whether the error comes from the source or from an inner, just before
         * canEmit is triggered.
         */
        public volatile Throwable error;

        public volatile boolean done;

        public FlatMapSubscriber(Subscriber<? super U> downstream, Function<? super T, ? extends Publisher<? extends U>> mapper) {
            super(downstream::onError);
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public boolean canEmit(long requested) {
            long emitted = 0;
            while (emitted != requested && !cancelled && !inners.isEmpty()) {
                BufferedSubscriber<U> inner = inners.peek();
                // Example: requested 3 and the head buffer holds x and y, so both are sent and
                // emitted becomes 2. If the head is still alive, it is then asked for max(1, 3-2)
                // = 1 more and the loop stops.
                while (emitted != requested && !cancelled && !inner.buffer.isEmpty()) {
                    downstream.onNext(inner.buffer.poll());
                    emitted++;
                }
                if (cancelled) {
                    break;
                }
                if (inner.buffer.isEmpty()) {
                    // An inner that is cancelled or done, with nothing left buffered, is removed
                    // so the next one becomes the head.
                    boolean alive = !inner.cancelled && !inner.done;
                    if (alive) {
                        // Inner is drained but still running: ask it for more and wait.
                        long req = Math.max(1, requested - emitted);
                        Subscription subscription = inner.upstream.get();
                        // Null until the inner's publisher calls onSubscribe, and that onSubscribe
                        // runs drain again.
                        if (subscription != null) {
                            subscription.request(req);
                        }
                        break;
                    } else {
                        inners.remove();
                    }
                }
            }
            if (cancelled) {
                cancelInners();
                return false;
            }
            // An error goes out as soon as done is seen, even if inners still hold items;
            // completion instead waits until inners is empty.
            if (done) {
                if (error != null) {
                    downstream.onError(error);
                    cancelInners();
                    return false;
                } else if (inners.isEmpty()) {
                    downstream.onComplete();
                    return false;
                }
            }
            addRequested(-emitted);
            return true;
        }

        /**
         * Each inner is marked cancelled before its subscription is cancelled, so its later
         * signals are ignored, and its buffer is cleared. Inners already cancelled are only
         * removed.
         */
        public final void cancelInners() {
            while (!inners.isEmpty()) {
                BufferedSubscriber<U> inner = inners.poll();
                if (!inner.cancelled) {
                    inner.cancelled = true;
                    SubscriptionHelper.cancel(inner.upstream);
                    inner.buffer.clear();
                }
            }
        }

        @Override
        public void onCancel() {
            SubscriptionHelper.cancel(upstream);
            cancelInners();
        }

        @Override
        public void onRequest(long n) {
            // Downstream demand goes to the source unchanged; each source item it pulls becomes
            // one more inner.
            upstream.get().request(n);
        }

        @Override
        public void onSubscribe(Subscription subscription) {
            // Downstream gets this object as its subscription only when setOnce accepts the source
            // subscription.
            if (SubscriptionHelper.setOnce(upstream, subscription)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T item) {
            if (!done && !cancelled) {
                Publisher<? extends U> publisher;
                try {
                    // A mapper that throws or returns null cancels the source and ends the stream
                    // with that error.
                    publisher = Objects.requireNonNull(mapper.apply(item), "The mapper returned a null Publisher");
                } catch (Throwable throwable) {
                    AppUtils.reportError(throwable);
                    SubscriptionHelper.cancel(upstream);
                    onError(throwable);
                    return;
                }
                // Each inner wakes drain on every signal and reports through this onError, so a
                // failing inner ends the whole stream.
                BufferedSubscriber<U> innerSubscriber = new BufferedSubscriber<>(this::drain, this::onError);
                // The inner is queued before subscribing, so signals it receives during subscribe
                // already find it in inners.
                if (inners.offer(innerSubscriber)) {
                    publisher.subscribe(innerSubscriber);
                } else {
                    // A full inners queue ends the stream with a queue-full error and cancels the
                    // source.
                    onError(AppUtils.queueFullError(inners));
                    SubscriptionHelper.cancel(upstream);
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (!done && !cancelled) {
                done = true;
                error = throwable;
                // The source is cancelled on any error, including one that came from an inner.
                SubscriptionHelper.cancel(upstream);
                drain();
            }
        }

        @Override
        public void onComplete() {
            if (!done && !cancelled) {
                // Source completion alone does not complete downstream; canEmit waits until every
                // inner has been removed.
                done = true;
                drain();
            }
        }
    }
}
