package app.ui;

import java.util.Iterator;

/**
 * Adapts an ObjectSource to Iterable; each call makes a fresh iterator over the same source.
 */
public final class ObjectIterable implements Iterable<Object> {
    public final ObjectSource source;

    public ObjectIterable(ObjectSource ObjectSource) {
        this.source = ObjectSource;
    }

    @Override
    public final Iterator<Object> iterator() {
        return (Iterator<Object>) (Iterator) new ObjectSourceIterator(this.source);
    }
}
