/*
 * Passes every signal from the source through unchanged, running a callback just before each item,
 * error or completion reaches the downstream subscriber. The source's subscription is handed
 * downstream as is, so requests and cancellation go straight to the source with no demand tracking
 * here. Callbacks run on whatever thread delivers the signal.
 */
package flow.internal;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

public class DoOnEach<T> extends Flow<T> {

    public final Publisher<T> source;

    public final Consumer<T> onNextAction;

    public final Consumer<Throwable> onErrorAction;

    public final Runnable onCompleteAction;

    public DoOnEach(Publisher<T> source, Consumer<T> onNextAction, Consumer<Throwable> onErrorAction, Runnable onCompleteAction) {
        this.source = source;
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        source.subscribe(new DoOnEachSubscriber<>(subscriber, onNextAction, onErrorAction, onCompleteAction));
    }

    public static final class DoOnEachSubscriber<T> implements Subscriber<T> {
        public final Subscriber<? super T> downstream;

        public final Consumer<T> onNextAction;

        public final Consumer<Throwable> onErrorAction;

        public final Runnable onCompleteAction;

        public DoOnEachSubscriber(Subscriber<? super T> downstream, Consumer<T> onNextAction, Consumer<Throwable> onErrorAction, Runnable onCompleteAction) {
            this.downstream = downstream;
            this.onNextAction = onNextAction;
            this.onErrorAction = onErrorAction;
            this.onCompleteAction = onCompleteAction;
        }

        @Override
        public final void onSubscribe(Subscription subscription) {
            // No wrapping: downstream requests and cancels on the source's subscription directly.
            downstream.onSubscribe(subscription);
        }

        @Override
        public final void onNext(T t) {
            // The callback runs first; if it throws, the exception leaves onNext and the item is
            // not forwarded.
            onNextAction.accept(t);
            downstream.onNext(t);
        }

        @Override
        public final void onError(Throwable throwable) {
            // Errors and completion keep the same order: the callback sees the signal before
            // downstream does.
            onErrorAction.accept(throwable);
            downstream.onError(throwable);
        }

        @Override
        public final void onComplete() {
            onCompleteAction.run();
            downstream.onComplete();
        }
    }
}
