/*
 * Transforms each source item with a mapper and forwards the result downstream. MapSubscriber acts
 * as downstream's subscription: it passes requests and cancellation to the source's subscription
 * and lowers the tracked demand by one per forwarded item. A mapper that throws or returns null
 * sends that error downstream, then cancels the source and this subscription. The done and
 * cancelled checks turn later signals into no-ops.
 */
package flow.internal;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public class MapFlow<T, U> extends Flow<U> {

    public final Publisher<T> source;

    public final Function<? super T, ? extends U> mapper;

    public MapFlow(Publisher<T> source, Function<? super T, ? extends U> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void a(Subscriber<? super U> subscriber) {
        source.subscribe(new MapSubscriber<>(subscriber, mapper));
    }

    public static class MapSubscriber<T, U> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        public final Subscriber<? super U> downstream;

        public final Function<? super T, ? extends U> mapper;

        /**
         * onRequest uses this directly, so it has to be set before downstream can request;
         * onSubscribe stores it before handing this object downstream.
         */
        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        public volatile boolean done;

        public MapSubscriber(Subscriber<? super U> downstream, Function<? super T, ? extends U> mapper) {
            super(downstream::onError);
            this.downstream = downstream;
            this.mapper = mapper;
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
            // Downstream sees this object as its subscription only after setOnce accepts the
            // source subscription.
            if (SubscriptionHelper.setOnce(upstream, subscription)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T item) {
            if (!done && !cancelled) {
                U mapped;
                try {
                    // requireNonNull turns a null result into an exception, so it takes the same
                    // path as a throwing mapper.
                    mapped = Objects.requireNonNull(mapper.apply(item), "The mapper returned a null value");
                } catch (Throwable throwable) {
                    // The error goes downstream first; then both the source and this subscription
                    // are cancelled.
                    downstream.onError(throwable);
                    SubscriptionHelper.cancel(upstream);
                    cancel();
                    return;
                }
                downstream.onNext(mapped);
                // Each forwarded item lowers the tracked demand by one.
                addRequested(-1);
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            // done makes onError and onComplete exclusive; it is set after forwarding the signal.
            if (!done && !cancelled) {
                downstream.onError(throwable);
                done = true;
            }
        }

        @Override
        public final void onComplete() {
            if (!done && !cancelled) {
                downstream.onComplete();
                done = true;
            }
        }
    }
}
