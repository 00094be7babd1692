/*
 * Static helpers over primitive and object arrays: linear searches, range copies through
 * System.arraycopy, joining bytes into a string through a Transformer, and taking a leading prefix
 * of a byte array as a list of boxed bytes. The methods share no state and can be called in any
 * order.
 */
package app.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArrayUtils extends MathUtils {
    /**
     * Scans from index 0 and returns true at the first element equal to the one sought, or false
     * if none matches or the array is empty.
     */
    public static boolean containsChar(char[] array, char element) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (element == array[i]) {
                return i >= 0;
            }
        }
        return false;
    }

    /**
     * Copies the half-open range from startIndex up to endIndex, so a startIndex of 2 and an
     * endIndex of 5 place three ints at destinationOffset; out-of-range indexes are reported by
     * System.arraycopy.
     */
    public static void copyInts(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjects(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * A null element is matched by identity and any other element by equals, so a null slot
     * matches only a null element; the result is the first matching index, or -1 when there is
     * none.
     */
    public static <T> int indexOf(final T[] array, final T elem) {
        int i = 0;
        final int length = array.length;
        if (elem == null) {
            while (i < length) {
                if (array[i] == null) {
                    return i;
                }
                ++i;
            }
        } else {
            while (i < length) {
                if (elem.equals(array[i])) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * The prefix, separator and suffix appended are all empty, so the result is the transformed
     * bytes joined in order with nothing between them, and an empty array gives an empty string.
     */
    public static String joinToString(byte[] array, Transformer transform) throws IOException {
        Appendable builder = new StringBuilder();

        builder.append((CharSequence)"");
        int count = 0;
        for (final byte element : array) {
            // count reaches 2 on the second element, so a separator is written only between
            // elements and never before the first.
            if (++count > 1) {
                builder.append((CharSequence)"");
            }
            builder.append((CharSequence)transform.transform(element));
        }
        builder.append((CharSequence)"");
        final String string = builder.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    /**
     * Returns the first n bytes: an n of zero gives the shared empty list, and an n at or above
     * the length gives every byte.
     */
    public static List<Byte> takeBytes(final byte[] array, final int n) {
        if (n < 0) {
            throw new IllegalArgumentException(("Requested element count " + n + " is less than zero.").toString());
        }
        if (n == 0) {
            return Constants.EMPTY;
        }
        if (n >= array.length) {
            switch (array.length) {
                case 0: {
                    return Constants.EMPTY;
                }
                case 1: {
                    return java.util.Collections.singletonList(array[0]);
                }
                default: {
                    final ArrayList list = new ArrayList(array.length);
                    for (int i = 0, length = array.length; i < length; ++i) {
                        list.add(array[i]);
                    }
                    return list;
                }
            }
        } else if (n == 1) {
            // Here n is 1 and below the length, so the array holds at least one element.
            return java.util.Collections.singletonList(array[0]);
        } else {
            final ArrayList list2 = new ArrayList(n);
            int taken = 0;
            // For an n of 3 and a length of 5 the loop adds indexes 0, 1 and 2, then stops when
            // taken reaches 3.
            for (int j = 0, length2 = array.length; j < length2; ++j) {
                list2.add(array[j]);
                if (++taken == n) {
                    break;
                }
            }
            return list2;
        }
    }

}
