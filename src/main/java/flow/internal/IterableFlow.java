/*
 * Emits the values of an Iterable, following the demand the subscriber requests. Subscribing gets
 * a new iterator and checks hasNext first. If iterator() or hasNext() throws, the subscriber gets
 * an immediate error; an empty iterable gives an immediate completion; both follow the shared
 * empty subscription. Otherwise an IterableSubscription pulls values on demand in canEmit.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import shared.lib.core.base.util.AppUtils;

import java.util.Iterator;

public class IterableFlow<T> extends Flow<T> {

    public final Iterable<T> iterable;

    public IterableFlow(Iterable<T> iterable) {
        this.iterable = iterable;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        Iterator<T> iterator;
        boolean hasNext;

        try {
            iterator = iterable.iterator();
        } catch (Throwable e) {
            AppUtils.reportError(e);
            // onSubscribe must come before onError even though nothing will be emitted.
            subscriber.onSubscribe(EmptyFlow.EMPTY_SUBSCRIPTION);
            subscriber.onError(e);
            return;
        }

        try {
            hasNext = iterator.hasNext();
        } catch (Throwable e) {
            AppUtils.reportError(e);
            subscriber.onSubscribe(EmptyFlow.EMPTY_SUBSCRIPTION);
            subscriber.onError(e);
            return;
        }

        // The empty case is settled here, so no subscription is created that would only complete.
        if (!hasNext) {
            subscriber.onSubscribe(EmptyFlow.EMPTY_SUBSCRIPTION);
            subscriber.onComplete();
            return;
        }

        subscriber.onSubscribe(new IterableSubscription<>(subscriber, iterator));
    }

    public static class IterableSubscription<T> extends BackpressureSubscription implements Subscription {

        public final Subscriber<? super T> downstream;

        public final Iterator<T> iterator;

        public IterableSubscription(Subscriber<? super T> downstream, Iterator<T> iterator) {
            super(downstream::onError);
            this.downstream = downstream;
            this.iterator = iterator;
        }

        @Override
        public boolean canEmit(long requested) {
            long emitted = 0;
            while (emitted != requested) {
                // Example: the iterator holds a, b, c and requested is 2, so a and b are sent and
                // demand drops by 2. hasNext is still true, so there is no completion and c waits
                // for the next request.
                if (!iterator.hasNext() || cancelled) {
                    break;
                }
                T next;
                try {
                    next = iterator.next();
                } catch (Throwable throwable) {
                    AppUtils.reportError(throwable);
                    this.downstream.onError(throwable);
                    return false;
                }
                // A null value is turned into an error and stops emission.
                if (next == null) {
                    this.downstream.onError(new NullPointerException("Iterator.next()returned a null value."));
                    return false;
                }
                this.downstream.onNext(next);
                emitted++;
            }
            // Checked right after the loop, so the call that sends the last value also completes.
            if (!iterator.hasNext() && !cancelled) {
                this.downstream.onComplete();
                return false;
            }
            addRequested(-emitted);
            return true;
        }
    }
}
