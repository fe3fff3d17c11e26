/*
 * Fails each subscriber with an error that the supplier creates at subscribe time; if the supplier
 * itself throws, that exception is reported and delivered instead.
 */
package flow.internal;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;

import shared.lib.core.base.util.AppUtils;

import java.util.concurrent.Callable;

public class ErrorCallableFlow<T> extends Flow<T> {

    public final Callable<Throwable> errorSupplier;

    public ErrorCallableFlow(Callable<Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        // The subscriber gets a subscription before any terminal signal, as the other flows here
        // also do.
        subscriber.onSubscribe(EmptyFlow.EMPTY_SUBSCRIPTION);
        Throwable e;
        try {
            e = errorSupplier.call();
        } catch (Throwable ex) {
            AppUtils.reportError(ex);
            subscriber.onError(ex);
            return;
        }
        subscriber.onError(e);
    }
}
