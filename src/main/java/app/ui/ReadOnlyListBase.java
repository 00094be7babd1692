package app.ui;

import java.util.AbstractList;

/**
 * Read-only list whose size comes from getSize(); every change throws.
 */
public abstract class ReadOnlyListBase<E> extends AbstractList<E> {
    /**
     * Subclasses still have to implement get; AbstractList's add, set and remove throw by default.
     */
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
