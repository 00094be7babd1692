/*
 * Immutable pair with value equality. Two pairs are equal when both parts are equal, nulls
 * included, and the hash code combines both parts so equal pairs hash alike.
 */
package app.ui;

import java.io.Serializable;

/**
 * A pair of values, such as a choice's code and its label.
 */
public final class DialogOption<A, B> implements Serializable {
    public final A first;
    public final B second;

    public DialogOption(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DialogOption)) {
            return false;
        }
        DialogOption other = (DialogOption) obj;
        return Intrinsics.areEqual(first, other.first) && Intrinsics.areEqual(second, other.second);
    }

    @Override
    public int hashCode() {
        // A null part counts as 0; for example, a first part hashing to 7 and a null second part
        // give 217.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        // Renders as "(a, b)", for example (top, Most liked).
        return "(" + first + ", " + second + ")";
    }
}
