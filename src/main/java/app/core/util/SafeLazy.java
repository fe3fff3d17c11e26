package app.core.util;

import com.smaato.sdk.core.util.Lazy;
import com.smaato.sdk.core.util.fi.Supplier;

/**
 * A simple thread safe "lazy evaluation" implementation.
 *
 * @param <T> the type of the value to get.
 */
public class SafeLazy<T> implements Lazy<T> {

    /**
     * Cleared to null once the value is built, so whatever the supplier holds can be collected.
     */
    public volatile Supplier<T> supplier;
    public volatile Object value;

    public SafeLazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        Object valueTemp = value;

        if (valueTemp == null) {
            synchronized (this) {
                // Re-read under the lock so a thread that lost the race uses the stored value
                // instead of running the supplier again.
                valueTemp = value;
                if (valueTemp == null) {
                    valueTemp = supplier.get();
                    value = valueTemp;
                    supplier = null;
                }
            }
        }
        return (T) valueTemp;
    }

}
