/*
 * Map stored in two parallel arrays. A lookup binary-searches the sorted hash array and then scans
 * the neighbours that share that hash for an equal key. put shifts later slots right to keep the
 * order, and removeAt shifts them left. Index-based accessors trust that the index came from
 * indexOf and is below size. equals accepts any java.util.Map that has the same size and mappings.
 */
package app.ui;

import java.util.Arrays;
import java.util.Map;

/**
 * Array-backed map: hashes[] is kept sorted, and the entry at index i has its key in entries[2i]
 * and its value in entries[2i+1]. Keys with the same hash sit next to each other.
 */
public class IndexedHashBase<K, V> {
    public int[] hashes = new int[0];
    public Object[] entries = new Object[0];
    public int size;

    /**
     * Returns the key's index, or the complement of the index where it would be inserted.
     */
    public final int indexOf(Object key, int hash) {
        // The binary search may land on any slot of a run of equal hashes, so both directions
        // around it are scanned below.
        int index = Arrays.binarySearch(hashes, 0, size, hash);
        if (index < 0 || Intrinsics.areEqual(key, entries[index * 2])) {
            return index;
        }
        // end stops just past the run of equal hashes, and that position becomes the insertion
        // point when the key is missing.
        int end = index + 1;
        for (; end < size && hashes[end] == hash; end++) {
            if (Intrinsics.areEqual(key, entries[end * 2])) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (Intrinsics.areEqual(key, entries[i * 2])) {
                return i;
            }
        }
        // Missing key: with hashes [3,5,5,9] and an absent key hashing to 5, end reaches 3 and the
        // method returns -4, so put inserts after the existing 5s.
        return ~end;
    }

    public final int indexOfKey(Object key) {
        // A null key hashes to 0 and can be stored like any other key.
        return indexOf(key, key == null ? 0 : key.hashCode());
    }

    /**
     * Linear scan that returns the first index whose value is equal, or -1.
     */
    public final int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (Intrinsics.areEqual(value, entries[i * 2 + 1])) {
                return i;
            }
        }
        return -1;
    }

    public final K keyAt(int index) {
        return (K) entries[index * 2];
    }

    public final V valueAt(int index) {
        return (V) entries[index * 2 + 1];
    }

    public final V setValueAt(int index, V value) {
        V old = valueAt(index);
        entries[index * 2 + 1] = value;
        return old;
    }

    public final V removeAt(int index) {
        V old = valueAt(index);
        // Shifts later hashes and key/value pairs one slot left to close the gap.
        System.arraycopy(hashes, index + 1, hashes, index, size - index - 1);
        System.arraycopy(entries, (index + 1) * 2, entries, index * 2, (size - index - 1) * 2);
        size--;
        // Clears the freed last pair so the array no longer holds the removed references.
        entries[size * 2] = null;
        entries[size * 2 + 1] = null;
        return old;
    }

    public V get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? valueAt(index) : null;
    }

    public V put(K key, V value) {
        int hash = key == null ? 0 : key.hashCode();
        int index = indexOf(key, hash);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        // The complement from indexOf turns back into the insertion index.
        index = ~index;
        if (size == hashes.length) {
            // Capacity starts at 4 and then grows by half: 4, 6, 9, 13.
            int capacity = size < 4 ? 4 : size + (size >> 1);
            hashes = Arrays.copyOf(hashes, capacity);
            entries = Arrays.copyOf(entries, capacity * 2);
        }
        System.arraycopy(hashes, index, hashes, index + 1, size - index);
        System.arraycopy(entries, index * 2, entries, (index + 1) * 2, (size - index) * 2);
        hashes[index] = hash;
        entries[index * 2] = key;
        entries[index * 2 + 1] = value;
        size++;
        return null;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public void clear() {
        // Replaces the arrays rather than clearing them, so capacity drops back to zero.
        hashes = new int[0];
        entries = new Object[0];
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map) || ((Map) obj).size() != size) {
            return false;
        }
        Map other = (Map) obj;
        for (int i = 0; i < size; i++) {
            Object key = keyAt(i);
            // The containsKey check tells a key mapped to null apart from a key that is missing.
            if (!Intrinsics.areEqual(valueAt(i), other.get(key)) || !other.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size; i++) {
            Object value = valueAt(i);
            // Each entry adds its key hash XOR its value hash, which is the same total a
            // java.util.Map computes from its entries.
            result += hashes[i] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(keyAt(i)).append('=').append(valueAt(i));
        }
        return builder.append('}').toString();
    }
}
