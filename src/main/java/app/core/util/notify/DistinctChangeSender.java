/*
 * Ignores a new value equal to the current one, so listeners hear only real changes; equals is
 * called on the new value, so it must not be null.
 */
package app.core.util.notify;

import androidx.annotation.NonNull;

public class DistinctChangeSender<T> extends StandardChangeSender<T> {

    public DistinctChangeSender(@NonNull T value) {
        super(value);
    }

    @Override
    public void newValue(@NonNull T t) {
        if (!t.equals(getValue())) {
            super.newValue(t);
        }
    }
}
