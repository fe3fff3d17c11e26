/*
 * Emits the elements of a fixed array to a subscriber, following the demand it requests.
 * Subscribing hands the subscriber a new ArraySubscription with its own read position, so each
 * subscriber walks the array from the start. canEmit pushes up to the requested number of
 * elements, stops with an error at the first null element, and completes once the last element has
 * been sent.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

public class ArrayFlow<T> extends Flow<T> {

    public final T[] items;

    public ArrayFlow(T[] items) {
        this.items = items;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(new ArraySubscription<>(subscriber, items));
    }

    public static class ArraySubscription<T> extends BackpressureSubscription implements Subscription {

        public final Subscriber<? super T> downstream;

        public final T[] items;

        /**
         * Position of the next element to send; canEmit copies it into a local at the start and
         * writes it back only at the end.
         */
        public volatile int index = 0;

        public ArraySubscription(Subscriber<? super T> downstream, T[] items) {
            super(downstream::onError);
            this.downstream = downstream;
            this.items = items;
        }

        @Override
        public final boolean canEmit(long requested) {
            final int length = items.length;
            int index = this.index;
            long emitted = 0;
            // Example: 5 elements, index 1, requested 2, so elements 1 and 2 are sent, index
            // becomes 3, demand drops by 2 and canEmit returns true.
            while (emitted != requested) {
                if (index == length) {
                    break;
                }
                if (cancelled) {
                    break;
                }
                T item = items[index];
                if (item == null) {
                    downstream.onError(new NullPointerException("The element at index " + index + " is null"));
                    return false;
                }
                downstream.onNext(item);
                index++;
                emitted++;
            }
            // Checked after the loop so that the call sending the last element also completes. An
            // empty array completes on the first call because index already equals length.
            if (index == length && !cancelled) {
                downstream.onComplete();
                return false;
            }
            // Only the count actually delivered is taken off the demand.
            addRequested(-emitted);
            this.index = index;
            return true;
        }
    }
}
