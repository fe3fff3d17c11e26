/*
 * Holds a current value and pushes each new one to registered listeners, all under one lock.
 * Listeners live in a set backed by a WeakHashMap, so a listener with no other references can drop
 * out without being removed. A newly added listener receives the current value at once.
 */
package app.core.util.notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.ChangeSender;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class StandardChangeSender<T> implements ChangeSender<T> {

    @NonNull
    public final Object lock = new Object();
    @NonNull
    public final Set<ChangeNotifier.Listener<T>> listeners;
    public volatile T value;

    public StandardChangeSender(@NonNull T value) {
        // Because the keys are weak, callers must keep their own reference to a listener or it may
        // stop receiving values.
        listeners = Collections.newSetFromMap(new WeakHashMap<>());
        this.value = value;
    }

    @Override
    public void addListener(@NonNull ChangeNotifier.Listener<T> listener) {
        Objects.requireNonNull(listener, "Parameter listener cannot be null for StandardChangeSender::addListener");
        synchronized (lock) {
            // Adding a listener that is already present is ignored and does not resend the value.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                listener.onNextValue(value);
            }
        }
    }

    @Override
    @Nullable
    public T getValue() {
        synchronized (lock) {
            return value;
        }
    }

    @Override
    public void newValue(@NonNull T t) {
        Objects.requireNonNull(t);
        synchronized (lock) {
            value = t;
            // Iterates over a strong copy, so a listener that adds or removes listeners during its
            // callback does not disturb the loop; all listeners run while the lock is held.
            for (final ChangeNotifier.Listener<T> listener : new HashSet<>(listeners)) {
                listener.onNextValue(value);
            }
        }
    }

    @Override
    public void removeListener(@NonNull ChangeNotifier.Listener<T> listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }
}
