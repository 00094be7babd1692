/*
 * Iterable that keeps the items of a MappedSequence whose predicate gives expected; each iterator
 * call builds a new FilteringIterator over the source.
 */
package app.ui;

import java.util.Iterator;

public final class FilteringSequence<T> implements TypedIterable<T> {

    public final MappedSequence source;
    public final boolean expected;
    public final Transformer<T, Boolean> predicate;

    public FilteringSequence(MappedSequence mappedSequence, boolean z, Transformer transformer) {
        this.source = mappedSequence;
        this.expected = z;
        this.predicate = transformer;
    }

    @Override
    public final Iterator<T> iterator() {
        return new FilteringIterator(this);
    }
}
