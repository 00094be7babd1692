/*
 * Lazily yields each element of a source iterator the first time it appears and skips later
 * duplicates, recording every element it returns in a HashSet. hasNext() fetches ahead, and next()
 * hands back the cached value, with state tracking whether one is waiting.
 */
package app.ui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DistinctIterator<T, K> implements Iterator<Object> {

    public final HashSet<K> seen;
    public final Iterator<T> source;
    public Object nextValue;


    // 0 = not computed, 1 = value ready, 2 = done, 3 = computing
    public int state = 0;

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }



    public DistinctIterator(Iterator source) {
        this.source = source;
        this.seen = new HashSet<>();
    }

    @Override
    public final Object next() {
        int s = this.state;
        if (s == 1) {
            this.state = 0;
            return nextValue;
        }
        if (s == 2 || !advance()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        return nextValue;
    }

    /**
     * Pulls from source until an element not yet in seen arrives; a source of a, b, a, c yields a,
     * b, c.
     */
    public final boolean advance() {
        this.state = 3;
        while (source.hasNext()) {
            T next = source.next();
            if (this.seen.add((K) next)) {
                this.nextValue = next;
                this.state = 1;
                return true;
            }
        }
        this.state = 2;
        return false;
    }

    @Override
    public final boolean hasNext() {
        int s = state;
        if (s != 0) {
            if (s == 1) {
                return true;
            }
            if (s == 2) {
                return false;
            }
            throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
        }
        return advance();
    }
}
