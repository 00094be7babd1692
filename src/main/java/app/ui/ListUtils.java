/*
 * Collection helpers: a read-only list view over varargs, an Iterable over an array that gives the
 * shared empty list for length zero, and a thrower for index overflow.
 */
package app.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListUtils {
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    public static <T> Iterable<T> asIterable(T[] array) {
        return array.length == 0 ? Collections.emptyList() : (Iterable<T>) (Iterable) new ObjectIterable(array);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
