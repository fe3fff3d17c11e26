/*
 * A Flow operator that forwards items and completion from a source and, when the source fails,
 * asks errorMapper for a replacement publisher and carries on with it. ResumeSubscriber is both
 * the subscriber to the current publisher and the subscription given downstream. Downstream demand
 * goes into its inherited requested counter and on to the current upstream, and each delivered
 * item takes one off. If the mapper throws or returns null, the upstream is cancelled and
 * downstream receives the mapper's error.
 */
package flow.internal;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import common.util.AppUtils;

import java.util.concurrent.atomic.AtomicReference;

public class OnErrorResumeFlow<T> extends Flow<T> {
    public final Function<? super Throwable, ? extends Publisher<? extends T>> errorMapper;
    public final Publisher<T> source;

    public OnErrorResumeFlow(Publisher<T> source, Function<? super Throwable, ? extends Publisher<? extends T>> errorMapper) {
        this.source = source;
        this.errorMapper = errorMapper;
    }

    @Override
    public final void a(Subscriber<? super T> subscriber) {
        source.subscribe(new ResumeSubscriber<>(subscriber, errorMapper));
    }

    public static class ResumeSubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription {
        public final Function<? super Throwable, ? extends Publisher<? extends T>> errorMapper;
        public final Subscriber<? super T> downstream;
        public final AtomicReference<Subscription> subscription = new AtomicReference<>();

        public ResumeSubscriber(Subscriber<? super T> downstream, Function<? super Throwable, ? extends Publisher<? extends T>> errorMapper) {
            // Invalid request amounts are sent to downstream.onError by the base class.
            super(downstream::onError);
            this.downstream = downstream;
            this.errorMapper = errorMapper;
        }

        @Override
        public void onCancel() {
            Subscriptions.cancel(subscription);
        }

        @Override
        public void onRequest(long n) {
            // Demand goes to whichever publisher is current, so onSubscribe must already have
            // stored a subscription.
            subscription.get().request(n);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable throwable) {
            final Publisher<? extends T> resumePublisher;
            try {
                resumePublisher = Objects.requireNonNull(errorMapper.apply(throwable), "The mapper returned a null Publisher");
            } catch (Throwable mapperError) {
                AppUtils.logError(mapperError);
                Subscriptions.cancel(subscription);
                downstream.onError(mapperError);
                return;
            }
            // Subscribing this same object to the replacement sends onSubscribe down the switch
            // branch, and an error from the replacement goes through the mapper again.
            resumePublisher.subscribe(this);
        }

        @Override
        public void onNext(T nextItem) {
            downstream.onNext(nextItem);
            // Example: downstream requested 5 and 3 items arrived, so requested is 2; if the
            // source fails now, 2 is requested from the replacement.
            addRequested(-1);
        }

        @Override
        public void onSubscribe(Subscription subscription) {
            final Subscription oldSubscription = this.subscription.get();
            if (oldSubscription != null) {
                oldSubscription.cancel();
            }
            if (this.subscription.compareAndSet(oldSubscription, subscription)) {
                if (oldSubscription == null) {
                    downstream.onSubscribe(this);
                } else {
                    // switched to the resume publisher: carry over the outstanding demand
                    final long requestedByDownstream = getRequested();
                    if (requestedByDownstream != 0) {
                        subscription.request(requestedByDownstream);
                    }
                }
            }
        }
    }
}
