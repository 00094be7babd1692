/*
 * Applies the sequence's transformer to each source item only as next is called. hasNext passes
 * straight through, so nothing is transformed ahead of time, and remove is refused.
 */
package app.ui;

import java.util.Iterator;

public final class MappedIterator implements Iterator {

    public final MappedSequence sequence;
    public final Iterator iterator;

    public MappedIterator(MappedSequence mappedSequence) {
        this.sequence = mappedSequence;
        this.iterator = mappedSequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.sequence.transformer.transform(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
