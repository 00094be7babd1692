package app.ui;

import java.util.Iterator;

/**
 * Adapts an array to Iterable; each call makes a fresh iterator over the same source.
 */
public final class ObjectIterable implements Iterable<Object> {
    public final Object[] source;

    public ObjectIterable(Object[] source) {
        this.source = source;
    }

    @Override
    public final Iterator<Object> iterator() {
        return (Iterator<Object>) (Iterator) new ArrayIterator<>(this.source);
    }
}
