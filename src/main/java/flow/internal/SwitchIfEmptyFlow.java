/*
 * Passes a source's items through; if the source completes without any item, this subscriber is
 * subscribed to a publisher from the producer and that publisher's items follow.
 * SwitchIfEmptySubscriber stays downstream's only subscription across the switch: onSubscribe
 * cancels any previous upstream, stores the new one, and requests the demand still outstanding.
 * The first flag is cleared on the first item or at the switch, so the producer is called at most
 * once and the fallback's completion ends the stream.
 */
package flow.internal;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class SwitchIfEmptyFlow<T> extends Flow<T> {

    public final Publisher<T> source;

    public final Callable<? extends Flow<? extends T>> producer;

    public SwitchIfEmptyFlow(Publisher<T> source, Callable<? extends Flow<? extends T>> producer) {
        this.source = source;
        this.producer = producer;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        source.subscribe(new SwitchIfEmptySubscriber<>(subscriber, producer));
    }

    public static class SwitchIfEmptySubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        public final Subscriber<? super T> downstream;

        public final Callable<? extends Publisher<? extends T>> producer;

        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        /**
         * True until an item has been seen or the fallback has been chosen.
         */
        public volatile boolean first = true;

        public SwitchIfEmptySubscriber(Subscriber<? super T> downstream,
                                       Callable<? extends Publisher<? extends T>> producer) {
            super(downstream::onError);
            this.downstream = downstream;
            this.producer = producer;
        }

        @Override
        public final void onCancel() {
            SubscriptionHelper.cancel(upstream);
        }

        @Override
        public final void onRequest(long n) {
            upstream.get().request(n);
        }

        @Override
        public final void onSubscribe(Subscription subscription) {
            // At the switch, the finished source subscription is cancelled before it is replaced.
            Subscription previous = upstream.get();
            if (previous != null) {
                previous.cancel();
            }
            // The swap compares against the value just read; if another subscription was stored in
            // between, the new one is neither announced nor requested.
            if (upstream.compareAndSet(previous, subscription)) {
                if (previous == null) {
                    // Only the first upstream leads to downstream.onSubscribe; the fallback
                    // instead takes over the outstanding demand.
                    downstream.onSubscribe(this);
                } else {
                    // Example: downstream requested 5 and the source completed with nothing, so
                    // demand is still 5 and the fallback is asked for 5.
                    long requested = getRequested();
                    if (requested != 0) {
                        subscription.request(requested);
                    }
                }
            }
        }

        @Override
        public final void onNext(T item) {
            downstream.onNext(item);
            // Each item lowers the demand that a fallback would take over.
            addRequested(-1);
            first = false;
        }

        @Override
        public final void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        @Override
        public final void onComplete() {
            if (!first) {
                downstream.onComplete();
                return;
            }
            // Source completed without items: subscribe once to the produced publisher.
            Publisher<? extends T> publisher;
            // Cleared before the producer runs, so this branch cannot run again even if the
            // fallback also completes empty.
            first = false;

            try {
                // A producer that throws or returns null ends the stream with that error.
                publisher = Objects.requireNonNull(producer.call(), "The producer returned a null Publisher");
            } catch (Throwable throwable) {
                AppUtils.reportError(throwable);
                SubscriptionHelper.cancel(upstream);
                downstream.onError(throwable);
                return;
            }
            // Reusing this subscriber sends the fallback's onSubscribe through the swap above, and
            // since first is now false its completion goes straight downstream.
            publisher.subscribe(this);
        }
    }
}
