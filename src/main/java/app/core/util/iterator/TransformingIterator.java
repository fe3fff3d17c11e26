package app.core.util.iterator;

import com.smaato.sdk.core.util.Objects;

import java.util.Iterator;

/**
 * Iterator that transforms each element of a source iterator.
 *
 * @param <F> - type of source's elements
 * @param <T> - type of target's elements
 */
public abstract class TransformingIterator<F, T> implements Iterator<T> {
    /**
     * Shared with subclasses. All movement and removal go to it, so this iterator's position is
     * always the source's.
     */
    public final Iterator<? extends F> source;

    public TransformingIterator(Iterator<? extends F> source) {
        this.source = Objects.requireNonNull(source);
    }

    @Override
    public final boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public final T next() {
        // Elements are transformed on each call and never cached.
        return transform(source.next());
    }

    @Override
    public final void remove() {
        source.remove();
    }

    /** Function that transforms source elements to the target ones. */
    public abstract T transform(F from);
}
