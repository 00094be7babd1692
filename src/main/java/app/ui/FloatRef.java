/*
 * Mutable box for one float, shared by reference; toString gives the number as text.
 */
package app.ui;

import java.io.Serializable;

public final class FloatRef implements Serializable {
    public float element;

    @Override
    public final String toString() {
        return String.valueOf(this.element);
    }
}
