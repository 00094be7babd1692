/*
 * Index-based iterator in which subclasses supply access and removal by position. The cursor and
 * size are tracked here, so removal stays consistent with a backing store that shrinks.
 */
package app.ui;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class MutableIndexIterator<T> implements Iterator<T> {
    public int index;
    public int size;
    public boolean canRemove;

    public MutableIndexIterator(int size) {
        this.size = size;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    public abstract T elementAt(int position);

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        } else {
            T element = elementAt(index);
            index += 1;
            // Arms remove() for exactly the element just returned.
            canRemove = true;
            return element;
        }
    }

    public abstract void removeAt(int position);

    @Override
    public final void remove() {
        if (canRemove) {
            // Steps back to the last returned element, removes it and shrinks size, so the next
            // call to next() yields the element that shifted into that slot. For example, after
            // next() returned position 2, index goes 3→2 and size goes 5→4.
            index = index - 1;
            removeAt(index);
            size -= 1;
            canRemove = false;
            return;
        }
        throw new IllegalStateException("Call next() before removing an element.");
    }
}
