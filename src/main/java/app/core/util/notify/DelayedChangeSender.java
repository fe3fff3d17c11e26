/*
 * Delays values and merges close ones. Each newValue cancels the task still waiting on the handler
 * and posts a new one, so only the last of a run of values reaches listeners. For example, with a
 * 100 ms delay, A then B 50 ms apart deliver only B, 100 ms after it arrived.
 */
package app.core.util.notify;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;

public class DelayedChangeSender<D> extends StandardChangeSender<D> {

    @NonNull
    public final Consumer<Runnable> cancelCallback;
    @Nullable
    public Runnable pendingTask;
    @NonNull
    public final Handler handler;
    public final long delayMillis;

    public DelayedChangeSender(@NonNull D initialValue, @NonNull Handler handler, long delayMillis) {
        super(initialValue);
        this.handler = Objects.requireNonNull(handler);
        this.delayMillis = delayMillis;
        // Removes the waiting task from the handler and forgets it; newValue applies it only when
        // a task is pending.
        this.cancelCallback = task -> {
            handler.removeCallbacks(task);
            pendingTask = null;
        };
    }

    @Override
    public void newValue(@NonNull D d) {
        synchronized (lock) {
            Objects.onNotNull(pendingTask, cancelCallback);
            Runnable newTask = () -> deliverValue(d);
            pendingTask = newTask;
            handler.postDelayed(newTask, delayMillis);
        }
    }

    /**
     * Delivery goes through the parent's newValue, which stores the value and notifies listeners
     * when the posted task runs.
     */
    private void deliverValue(@NonNull D d) {
        super.newValue(d);
    }
}
