/*
 * Read-only list over an enum's entries array. It answers contains and indexOf in constant time by
 * using each constant's ordinal as its index.
 */
package app.ui;

import java.io.Serializable;

public final class EnumEntriesList<T extends Enum<T>> extends ReadOnlyListBase implements Serializable {
    /**
     * The lookups depend on entries[e.ordinal()] being e, so the array must be in ordinal order.
     */
    public final T[] entries;

    public EnumEntriesList(T[] entries) {
        this.entries = entries;
    }

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum enumR = (Enum) obj;
        Intrinsics.checkNotNullParameter(enumR, "element");
        int ordinal = enumR.ordinal();
        T[] entries2 = this.entries;
        Intrinsics.checkNotNullParameter(entries2, "<this>");
        // Membership is an identity check at the ordinal slot. A constant of another enum type
        // whose ordinal is in range still compares false, and an ordinal past the end yields null.
        return ((ordinal < 0 || ordinal >= entries2.length) ? null : entries2[ordinal]) == enumR;
    }

    @Override
    public final Object get(int i) {
        T[] entries2 = this.entries;
        int length = entries2.length;
        if (i < 0 || i >= length) {
            throw new IndexOutOfBoundsException("index: " + i + ", size: " + length);
        }
        return entries2[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum enumR = (Enum) obj;
        Intrinsics.checkNotNullParameter(enumR, "element");
        int ordinal = enumR.ordinal();
        T[] entries2 = this.entries;
        Intrinsics.checkNotNullParameter(entries2, "<this>");
        if (((ordinal < 0 || ordinal >= entries2.length) ? null : entries2[ordinal]) == enumR) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum enumR = (Enum) obj;
        Intrinsics.checkNotNullParameter(enumR, "element");
        // The lookup can match only at the ordinal slot, so there is at most one index, and it is
        // both the first and the last.
        return indexOf(enumR);
    }
}
