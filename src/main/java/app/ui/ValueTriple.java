/*
 * Immutable three-value holder compared component by component; equals and hashCode agree, and
 * null components hash to 0.
 */
package app.ui;

import java.io.Serializable;

public final class ValueTriple<A, B, C> implements Serializable {
    public final A first;
    public final B second;
    public final C third;
    public ValueTriple(A first, B second, C third) { super(); this.first = first; this.second = second; this.third = third; }
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ValueTriple)) return false;
        ValueTriple t = (ValueTriple) o;
        if (!Intrinsics.areEqual(first, t.first)) return false;
        if (!Intrinsics.areEqual(second, t.second)) return false;
        if (!Intrinsics.areEqual(third, t.third)) return false;
        return true;
    }
    @Override
    public final int hashCode() {
        int r = first == null ? 0 : first.hashCode();
        r = (r * 31) + (second == null ? 0 : second.hashCode());
        // Each step multiplies the running hash by 31 and adds the next component's hash, wrapping
        // on int overflow; component hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        r = (r * 31) + (third == null ? 0 : third.hashCode());
        return r;
    }
    @Override
    public final String toString() { return "(" + first + ", " + second + ", " + third + ")"; }
}
