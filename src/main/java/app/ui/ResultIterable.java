/*
 * An Iterable that builds a fresh iterator on each call by wrapping a FilteringIterator over the
 * stored sequence in a DistinctIterator, so it can be walked more than once.
 */
package app.ui;

import java.util.Iterator;

public final class ResultIterable<T, K> implements TypedIterable<T> {
    public final FilteringSequence $this_distinctBy;

    public ResultIterable(FilteringSequence $this_distinctBy) {
        this.$this_distinctBy = $this_distinctBy;
    }

    @Override // app.ui.TypedIterable
    public final Iterator<T> iterator() {
        FilteringIterator source = new FilteringIterator($this_distinctBy);
        return new DistinctIterator(source);
    }
}
