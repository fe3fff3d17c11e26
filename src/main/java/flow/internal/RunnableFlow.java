/*
 * Runs the action at subscribe time on the subscribing thread and then completes the subscriber
 * without items. If the action throws, the exception is reported and delivered as onError instead
 * of completion.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;

import shared.lib.core.base.util.AppUtils;

public class RunnableFlow<T> extends Flow<T> {

    public final Runnable action;

    public RunnableFlow(Runnable action) {
        this.action = action;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(EmptyFlow.EMPTY_SUBSCRIPTION);
        try {
            action.run();
        } catch (Throwable e) {
            AppUtils.reportError(e);
            subscriber.onError(e);
            return;
        }
        subscriber.onComplete();
    }
}
