/*
 * Runs a callback once a registered object has become phantom reachable. Each registration wraps
 * the object in a phantom reference tied to a shared queue and maps that reference to its
 * callback. The constructor starts a thread that polls the queue every 100 ms. For each reference
 * it finds, that thread removes the callback under the instance lock and then runs it.
 */
package app.core.util.leak;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.memory.LeakProtection;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * Leak protector implementation based on Java PhantomReference.
 */
public final class LeakProtector implements LeakProtection {

    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    /**
     * Keeping each reference as a map key keeps the PhantomReference itself reachable until it is
     * enqueued; access is guarded by this object's monitor.
     */
    public final Map<CleanupReference, Runnable> listeners = new HashMap<>();

    public LeakProtector() {
        new Thread(this::runCleanupLoop).start();
    }

    @Override
    public synchronized void listenToObject(@NonNull Object object, @NonNull Runnable callback) {
        CleanupReference<Object> cleanupReference = new CleanupReference<>(object, referenceQueue);
        listeners.put(cleanupReference, callback);
    }

    private void runCleanupLoop() {
        while (true) {
            try {
                // An interrupt is swallowed, so it only cuts one sleep short.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // Do nothing
            }
            CleanupReference<?> r;
            while ((r = (CleanupReference<?>) referenceQueue.poll()) != null) {
                if (r.getAndSetCleared()) {
                    continue;
                }
                final Runnable listener;
                synchronized (this) {
                    // Taken under the same lock as listenToObject, but the callback runs after the
                    // lock is released, so a callback can register new objects.
                    listener = listeners.remove(r);
                }
                if (listener != null) {
                    listener.run();
                }
                r.clear();
            }
        }
    }

    public static final class CleanupReference<T> extends PhantomReference<T> {

        public boolean cleared;

        public CleanupReference(T referent, ReferenceQueue<? super T> q) {
            super(referent, q);
        }

        private boolean getAndSetCleared() {
            boolean oldVal = cleared;
            cleared = true;
            return oldVal;
        }
    }
}
