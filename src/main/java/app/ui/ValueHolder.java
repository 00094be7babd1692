/*
 * Generic mutable box for one value, shared by reference; toString yields "null" when empty.
 */
package app.ui;

import java.io.Serializable;

public final class ValueHolder<T> implements Serializable {
    public T value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
