package flow.internal;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.flow.Subscription;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base subscription that validates and accumulates demand, then runs a drain loop serialized by
 * workCounter. Subclasses emit from canEmit.
 */
public abstract class BackpressureSubscription implements Subscription {
    /**
     * Amount requested
     */
    public final AtomicLong requested = new AtomicLong();
    /**
     * Work counter
     */
    public final AtomicInteger workCounter = new AtomicInteger();
    /**
     * onError consumer for invalid requests
     */
    public final Consumer<Throwable> errorConsumer;

    /**
     * Cancellation status
     */
    public volatile boolean cancelled;

    /**
     * Constructor
     *
     * @param errorConsumer onError consumer
     */
    public BackpressureSubscription(final Consumer<Throwable> errorConsumer) {
        this.errorConsumer = Objects.requireNonNull(errorConsumer, "onError is null");
    }

    /**
     * Get current requested value
     *
     * @return amount requested
     */
    public final long getRequested() {
        return this.requested.get();
    }

    /**
     * Change requested; a negative amount takes off the items emitted
     *
     * @param add amount to add
     * @return requested value
     */
    public final long addRequested(final long add) {
        return Subscriptions.addCap(this.requested, add);
    }

    /**
     * Drain invoker
     */
    public void drain() {
        // Only the call that moves the counter from zero drains. Concurrent calls just record that
        // more work is pending.
        if (workCounter.getAndIncrement() != 0) {
            return;
        }

        int missed = 1;
        do {
            if (!canEmit(requested.get())) {
                break;
            }
            // Subtracts the passes handled. A nonzero result means drain() was called again
            // meanwhile, so the loop runs once more.
            missed = workCounter.addAndGet(-missed);
        } while (missed != 0);
    }

    /**
     * Override in order to actually emit.
     */
    public boolean canEmit(final long requested) {
        return true;
    }

    /**
     * @see Subscription
     */
    @Override
    public final void cancel() {
        // After the first cancel, later calls do nothing.
        if (!cancelled) {
            cancelled = true;
            onCancel();
            drain();
        }
    }

    /**
     * @see Subscription
     */
    @Override
    public final void request(final long n) {
        // Amounts rejected by validate are passed to errorConsumer and leave demand unchanged.
        if (Subscriptions.validate(n, errorConsumer)) {
            Subscriptions.add(this.requested, n);
            onRequest(n);
            drain();
        }
    }

    /**
     * Override to subscribe to state changes.
     */
    public void onRequest(final long n) {
    }

    /**
     * Override to subscribe to state changes.
     */
    public void onCancel() {
    }
}
