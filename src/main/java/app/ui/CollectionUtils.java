/*
 * Static helpers for lists and iterables. The helpers that build collections return a new list or
 * set and leave their input unchanged; removeIf is the one that edits its list in place. Order is
 * kept throughout, since sets are LinkedHashSet and copies follow iteration order.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class CollectionUtils extends ListUtils {
    /**
     * Returns the real size for a Collection and falls back to 10 for any other iterable, without
     * walking it.
     */
    public static int sizeOf(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

    public static <T> T first(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T lastOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> T getOrNull(List<T> list, int i) {
        // Out-of-range indices give null instead of throwing; for a 3-item list, both index 3 and
        // index -1 return null.
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        // Duplicates collapse to their first occurrence while keeping argument order, so setOf(b,
        // a, b) iterates b then a.
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    public static <T> List<T> take(Iterable<T> iterable, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList<T> list = new ArrayList<>();
        // Stops as soon as n items are collected, so only the needed prefix is read; n of 0 gives
        // an empty list, and a shorter input yields all of its items.
        for (Iterator<T> it = iterable.iterator(); it.hasNext() && list.size() < n; ) {
            list.add(it.next());
        }
        return list;
    }

    public static <T> ArrayList<T> toMutableList(Collection<T> collection) {
        return new ArrayList<>(collection);
    }

    public static <T> List<T> sortedWith(Iterable<T> iterable, Comparator<? super T> comparator) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        // List.sort is stable, so items the comparator rates equal keep their input order.
        list.sort(comparator);
        return list;
    }

    public static <T> List<T> distinct(Iterable<T> iterable) {
        LinkedHashSet<T> seen = new LinkedHashSet<>();
        for (T item : iterable) {
            seen.add(item);
        }
        // Keeps the first occurrence of each element in encounter order: [3, 1, 3, 2] gives [3, 1,
        // 2].
        return new ArrayList<>(seen);
    }

    public static String joinToString(Iterable<?> iterable, CharSequence separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object item : iterable) {
            if (!first) {
                builder.append(separator);
            }
            // Null items are written as "null"; an empty iterable gives "" and a single item is
            // written with no separator.
            builder.append(String.valueOf(item));
            first = false;
        }
        return builder.toString();
    }

    public static <T> boolean removeIf(List<T> list, Transformer<T, Boolean> predicate) {
        // Returns true if at least one element was removed.
        return list.removeIf(item -> predicate.transform(item));
    }
}
