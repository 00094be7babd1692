/*
 * Wraps a ResultIterable so that iteration stops after at most 500 elements. Each iterator() call
 * starts a fresh count and a fresh source iterator, so the wrapper can be iterated repeatedly.
 * asDelegate returns the wrapper itself.
 */
package app.ui;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LimitedIterable<T> implements TypedIterable<T>, ResultProvider<T> {
    public final ResultIterable source;

    public LimitedIterable(ResultIterable resultIterable) {
        this.source = resultIterable;
    }

    @Override // app.ui.ResultProvider
    public final TypedIterable asDelegate() {
        return this;
    }

    @Override // java.lang.Iterable
    public final Iterator<T> iterator() {
        // yields at most 500 elements of the source
        return new Iterator<T>() {
            public int remaining;
            public final Iterator<T> iterator;

            {
                LimitedIterable.this.getClass();
                this.remaining = 500;
                this.iterator = LimitedIterable.this.source.iterator();
            }

            @Override // java.util.Iterator
            public final boolean hasNext() {
                // Both limits apply. A source of 800 yields 500 elements; a source of 3 yields 3,
                // after which the source ends iteration.
                return this.remaining > 0 && this.iterator.hasNext();
            }

            @Override // java.util.Iterator
            public final T next() {
                int i = this.remaining;
                // Once the count reaches zero, next throws even if the source has more. The count
                // is decremented before the source's next, so a source that fails there still uses
                // up one slot.
                if (i != 0) {
                    this.remaining = i - 1;
                    return this.iterator.next();
                }
                throw new NoSuchElementException();
            }

            @Override // java.util.Iterator
            public final void remove() {
                // Removal is rejected, so the source is never modified through this iterator.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
