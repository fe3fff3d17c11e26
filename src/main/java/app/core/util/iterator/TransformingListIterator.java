package app.core.util.iterator;

import java.util.ListIterator;

/**
 * List iterator that transforms each element of a source list iterator.
 *
 * @param <F> - type of source's elements
 * @param <T> - type of target's elements
 */
public abstract class TransformingListIterator<F, T> extends TransformingIterator<F, T>
        implements ListIterator<T> {

    /**
     * The methods below cast source back to ListIterator, which holds only because this
     * constructor accepts nothing else.
     */
    public TransformingListIterator(ListIterator<? extends F> backingIterator) {
        super(backingIterator);
    }

    /**
     * Writes are refused because a target element cannot be mapped back to the source type.
     */
    @Override
    public void add(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasPrevious() {
        return ((ListIterator<? extends F>) source).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return ((ListIterator<? extends F>) source).nextIndex();
    }

    @Override
    public final T previous() {
        return transform(((ListIterator<? extends F>) source).previous());
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator<? extends F>) source).previousIndex();
    }

    @Override
    public void set(T element) {
        throw new UnsupportedOperationException();
    }
}
