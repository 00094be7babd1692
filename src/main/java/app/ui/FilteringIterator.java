/*
 * Lazily walks a FilteringSequence, pulling mapped items from its source and yielding only those
 * whose predicate result equals the sequence's expected flag. hasNext and next share a one-item
 * look-ahead kept in state and nextItem.
 */
package app.ui;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator {

    public final FilteringSequence sequence;
    public final Iterator iterator;
    // -1: not yet looked ahead, 0: no more items, 1: nextItem is ready
    public int state = -1;
    public Object nextItem;

    public FilteringIterator(FilteringSequence filteringSequence) {
        this.sequence = filteringSequence;
        this.iterator = new MappedIterator(filteringSequence.source);
    }

    /**
     * Advances the inner iterator until an item matches and leaves state at 1 holding that item,
     * or sets state to 0 once the source runs out.
     */
    public final void computeNext() {
        while (this.iterator.hasNext()) {
            Object next = this.iterator.next();
            FilteringSequence filteringSequence = this.sequence;
            if (((Boolean) filteringSequence.predicate.transform(next)).booleanValue() == filteringSequence.expected) {
                this.nextItem = next;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            computeNext();
        }
        if (this.state == 1) {
            return true;
        }
        return false;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            computeNext();
        }
        if (this.state != 0) {
            Object obj = this.nextItem;
            // Clearing the slot and resetting state to -1 makes the following call search again
            // rather than return this item a second time.
            this.nextItem = null;
            this.state = -1;
            return obj;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
