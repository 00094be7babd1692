/*
 * Mutable box for one int, shared by reference; toString gives the number.
 */
package app.ui;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int element;

    @Override
    public final String toString() {
        return String.valueOf(this.element);
    }
}
