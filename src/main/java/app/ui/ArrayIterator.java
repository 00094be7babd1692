/*
 * Walks an array from its first slot to its last as a read-only Iterator, keeping its position in
 * a public index.
 */
package app.ui;

import java.util.Iterator;
import java.util.NoSuchElementException;

	public final class ArrayIterator<T> implements Iterator<T> {
	    public int index;
	    public final T[] items;

	    public ArrayIterator(T[] items) {
	        super();
	        this.items = items;
	    }

	    @Override
	    public boolean hasNext() {
	        return this.index < items.length;
	    }

	    @Override
	    public T next() {
	        try {
	            return this.items[this.index++];
	        } catch (ArrayIndexOutOfBoundsException e) {
	            // Undoes the increment so index stays at items.length. hasNext then keeps
	            // returning false, and each further next call throws NoSuchElementException again.
	            this.index--;
	            throw new NoSuchElementException(e.getMessage());
	        }
	    }

	    @Override
	    public void remove() {
	        // Removal always fails, so the array is never changed through this iterator.
	        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	    }
	}
