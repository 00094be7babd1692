/*
 * Lazy mapped view of a TypedIterable: nothing is transformed until an iterator is advanced, and
 * each iterator call builds a new MappedIterator.
 */
package app.ui;

import java.util.Iterator;

public final class MappedSequence<T, R> implements TypedIterable<R> {

    public final TypedIterable<T> source;
    public final Transformer<T, R> transformer;

    public MappedSequence(TypedIterable<? extends T> source, Transformer<? super T, ? extends R> transformer) {
        this.source = (TypedIterable<T>) source;
        this.transformer = (Transformer<T, R>) transformer;
    }

    @Override
    public final Iterator<R> iterator() {
        return new MappedIterator(this);
    }
}
