/*
 * Subscribes to the source on an executor, while the downstream subscriber is set up on the
 * calling thread. The subscriber gets a SubscribeOnSubscriber as its subscription at once. Demand
 * it requests stays in the base requested counter until the executor task subscribes; it is then
 * sent upstream and the counter is reset to zero. Items and terminal signals pass straight through
 * on whatever thread the source uses.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class SubscribeOnFlow<T> extends Flow<T> {

    public final Publisher<T> source;

    public final Executor executor;

    public SubscribeOnFlow(Publisher<T> source, Executor executor) {
        this.source = source;
        this.executor = executor;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        SubscribeOnSubscriber<T> parent = new SubscribeOnSubscriber<>(subscriber);
        // onSubscribe runs before the task is scheduled, so downstream can request before any
        // upstream exists.
        subscriber.onSubscribe(parent);
        try {
            executor.execute(() -> source.subscribe(parent));
        } catch (Throwable e) {
            AppUtils.reportError(e);
            subscriber.onError(e);
        }
    }

    public static class SubscribeOnSubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        public final Subscriber<? super T> downstream;

        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        public SubscribeOnSubscriber(Subscriber<? super T> downstream) {
            super(downstream::onError);
            this.downstream = downstream;
        }

        @Override
        public final void onCancel() {
            SubscriptionHelper.cancel(upstream);
        }

        @Override
        public final void onRequest(long n) {
            // Upstream is null until the executor task subscribes. Demand from that window is
            // forwarded later in onSubscribe. Demand is taken out as it is forwarded, so what
            // arrives while onSubscribe runs goes upstream once.
            Subscription subscription = upstream.get();
            if (subscription != null) {
                // Example: if the counter holds 3 when this runs with an upstream present, 3 is
                // requested upstream and the counter drops to 0.
                long requested = this.requested.getAndSet(0);
                if (requested != 0) {
                    subscription.request(requested);
                }
            }
        }

        @Override
        public final void onSubscribe(Subscription subscription) {
            if (SubscriptionHelper.setOnce(upstream, subscription)) {
                // Forward demand that arrived before the upstream was set.
                long requested = this.requested.getAndSet(0);
                if (requested != 0) {
                    subscription.request(requested);
                }
            }
        }

        @Override
        public final void onNext(T item) {
            // Signals are forwarded as they come, with no bookkeeping; the counter only holds
            // requests until they can be forwarded.
            downstream.onNext(item);
        }

        @Override
        public final void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        @Override
        public final void onComplete() {
            downstream.onComplete();
        }
    }
}
