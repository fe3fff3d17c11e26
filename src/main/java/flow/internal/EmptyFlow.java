/*
 * Completes each subscriber at once with no items, after handing it a shared subscription whose
 * request only validates the amount and whose cancel does nothing.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

public class EmptyFlow<T> extends Flow<T> {

    /**
     * Holds no state, so other flows that end without emitting share it.
     */
    public static final Subscription EMPTY_SUBSCRIPTION = new Subscription() {

        @Override
        public final void request(long n) {
            SubscriptionHelper.validateRequest(n);
        }

        @Override
        public final void cancel() {}
    };

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(EMPTY_SUBSCRIPTION);
        subscriber.onComplete();
    }
}
