/*
 * Implements java.util.Map on top of IndexedHashBase, whose index-addressed storage (keyAt,
 * valueAt, setValueAt, removeAt, indexOfKey, indexOfValue) every view here drives directly. The
 * entry set, key set and value collection are built lazily, cached in public fields, and stay
 * live: each reads size and elements from the enclosing map at call time, and removals through
 * them change the map. The key and value views refuse add, so new mappings enter only through the
 * map itself. Iterators and bulk removals walk positions 0 to size-1, and after removeAt they
 * adjust their counters on the assumption that each later element moves down one position.
 */
package app.ui;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;


public final class IndexedMap<K, V> extends IndexedHashBase<K, V> implements Map<K, V> {
    /**
     * Cached views, null until the first call to entrySet, keySet or values, then reused, so every
     * call returns the same live object.
     */
    public IndexedMap<K, V>.EntrySet entrySetView;
    public IndexedMap<K, V>.KeySet keySetView;
    public IndexedMap<K, V>.ValueCollection valuesView;

    @Override // java.util.Map
    public final Set<Map.Entry<K, V>> entrySet() {
        IndexedMap<K, V>.EntrySet entrySet = this.entrySetView;
        if (entrySet == null) {
            entrySet = new EntrySet();
            this.entrySetView = entrySet;
        }
        return entrySet;
    }

    /**
     * Returns true only if every element is a key here, stopping at the first miss; an empty
     * collection yields true. The (K) cast is unchecked, so elements of another type reach
     * containsKey unconverted.
     */
    public final boolean containsAllKeys(Collection<?> collection) {
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            if (!super.containsKey((K) it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes each element as a key and reports a change by comparing size before and after, so
     * absent or repeated elements add nothing; e.g. size 5 and {a, a, z} with only a present
     * leaves 4 and returns true.
     */
    public final boolean removeAllKeys(Collection<?> collection) {
        int i = this.size;
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            super.remove((K) it.next());
        }
        return i != this.size;
    }

    @Override // java.util.Map
    public final Set<K> keySet() {
        IndexedMap<K, V>.KeySet keySet = this.keySetView;
        if (keySet == null) {
            keySet = new KeySet();
            this.keySetView = keySet;
        }
        return keySet;
    }

    @Override // java.util.Map
    public final void putAll(Map<? extends K, ? extends V> map) {
        // Reserves room for the current mappings plus all of map's before any put: hashes grows to
        // that count and entries to twice it. The count is an upper bound, since keys already
        // present do not add a mapping.
        int i = this.size;
        int size = map.size() + i;
        int i2 = this.size;
        int[] iArr = this.hashes;
        if (iArr.length < size) {
            int[] copyOf = Arrays.copyOf(iArr, size);
            this.hashes = copyOf;
            Object[] copyOf2 = Arrays.copyOf(this.entries, size * 2);
            this.entries = copyOf2;
        }
        // i2 is the size taken before growing; if it changed during the growth,
        // ConcurrentModificationException is raised before any put.
        if (this.size != i2) {
            throw new ConcurrentModificationException();
        }
        // Each mapping goes through put, in map's own iteration order.
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override // java.util.Map
    public final Collection<V> values() {
        IndexedMap<K, V>.ValueCollection valueCollection = this.valuesView;
        if (valueCollection == null) {
            valueCollection = new ValueCollection();
            this.valuesView = valueCollection;
        }
        return valueCollection;
    }

    /**
     * Entry view backed by EntryIterator; AbstractSet builds contains, equals, hashCode and the
     * rest from iterator() and size(), and inherited add throws UnsupportedOperationException.
     */
    public final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable, java.util.Set
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
        public final int size() {
            return IndexedMap.this.size;
        }
    }

    /**
     * Live key view that answers through the map's index lookups instead of iterating, and rejects
     * add and addAll.
     */
    public final class KeySet implements Set<K> {
        @Override // java.util.Collection, java.util.Set
        public final boolean add(K k) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public final void clear() {
            IndexedMap.this.clear();
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean contains(Object obj) {
            return IndexedMap.this.containsKey(obj);
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean containsAll(Collection<? extends Object> elements) {
            return IndexedMap.this.containsAllKeys(elements);
        }

        /**
         * Set contract: equal to any Set of the same size whose elements are all keys here.
         * ClassCastException or NullPointerException raised while looking up foreign elements is
         * treated as not equal.
         */
        @Override // java.util.Set, java.util.Collection
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other instanceof Set) {
                try {
                    return IndexedMap.this.size == ((Set) other).size() && IndexedMap.this.containsAllKeys((Set) other);
                } catch (ClassCastException unused) {
                    return false;
                } catch (NullPointerException unused2) {
                    return false;
                }
            }
            return false;
        }

        @Override // java.util.Set, java.util.Collection
        public final int hashCode() {
            // Sums key hash codes with null counting as 0, as Set.hashCode requires, so it matches
            // any other Set holding the same keys.
            int i = IndexedMap.this.size;
            int i2 = 0;
            for (int i3 = i - 1; i3 >= 0; i3--) {
                K k = (K) IndexedMap.this.keyAt(i3);
                i2 += k != null ? k.hashCode() : 0;
            }
            return i2;
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean isEmpty() {
            return IndexedMap.this.isEmpty();
        }

        @Override // java.util.Collection, java.lang.Iterable, java.util.Set
        public final Iterator<K> iterator() {
            return new KeyIterator();
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean remove(Object obj) {
            IndexedMap indexedMap = IndexedMap.this;
            // Looks the key up once and removes by position; a missing key returns false and
            // leaves the map untouched.
            int indexOfKey = indexedMap.indexOfKey(obj);
            if (indexOfKey >= 0) {
                indexedMap.removeAt(indexOfKey);
                return true;
            }
            return false;
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean removeAll(Collection<? extends Object> collection) {
            return IndexedMap.this.removeAllKeys(collection);
        }

        @Override // java.util.Collection, java.util.Set
        public final boolean retainAll(Collection<? extends Object> collection) {
            IndexedMap indexedMap = IndexedMap.this;
            int i = indexedMap.size;
            // Walks from the last position down, so removing one does not move the keys still to
            // be checked; the result compares size before and after.
            for (int i2 = i - 1; i2 >= 0; i2--) {
                if (!collection.contains(indexedMap.keyAt(i2))) {
                    indexedMap.removeAt(i2);
                }
            }
            return i != indexedMap.size;
        }

        @Override // java.util.Collection, java.util.Set
        public final int size() {
            return IndexedMap.this.size;
        }

        @Override // java.util.Collection, java.util.Set
        public final Object[] toArray() {
            Object[] objArr = new Object[IndexedMap.this.size];
            IndexedMap indexedMap = IndexedMap.this;
            int length = objArr.length;
            for (int i = 0; i < length; i++) {
                objArr[i] = indexedMap.keyAt(i);
            }
            return objArr;
        }

        /**
         * Collection.toArray(T[]) rules: a too-small array is replaced by a new one of the same
         * component type sized exactly, and a larger one gets null right after the last key; e.g.
         * 2 keys into a length-4 array fill slots 0 and 1 and null slot 2.
         */
        @Override // java.util.Collection, java.util.Set
        public final <T> T[] toArray(T[] tArr) {
            int i = IndexedMap.this.size;
            if (tArr.length < i) {
                tArr = (T[]) Array.newInstance(tArr.getClass().getComponentType(), i);
            }
            for (int i2 = 0; i2 < i; i2++) {
                tArr[i2] = (T) IndexedMap.this.keyAt(i2);
            }
            if (tArr.length > i) {
                tArr[i] = null;
            }
            return tArr;
        }
    }

    /**
     * Live value view: contains and remove find a position through indexOfValue, so remove deletes
     * a single mapping holding that value even when several hold it.
     */
    public final class ValueCollection implements Collection<V> {
        @Override // java.util.Collection
        public final boolean add(V v) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public final boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public final void clear() {
            IndexedMap.this.clear();
        }

        @Override // java.util.Collection
        public final boolean contains(Object obj) {
            return IndexedMap.this.indexOfValue((V) obj) >= 0;
        }

        @Override // java.util.Collection
        public final boolean containsAll(Collection<? extends Object> collection) {
            // Tests elements one by one with contains; an empty argument yields true.
            Iterator<?> it = collection.iterator();
            while (it.hasNext()) {
                if (!contains(it.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override // java.util.Collection
        public final boolean isEmpty() {
            return IndexedMap.this.isEmpty();
        }

        @Override // java.util.Collection, java.lang.Iterable
        public final Iterator<V> iterator() {
            return new ValueIterator();
        }

        @Override // java.util.Collection
        public final boolean remove(Object obj) {
            IndexedMap indexedMap = IndexedMap.this;
            int indexOfValue = indexedMap.indexOfValue(obj);
            if (indexOfValue >= 0) {
                indexedMap.removeAt(indexOfValue);
                return true;
            }
            return false;
        }

        @Override // java.util.Collection
        public final boolean removeAll(Collection<? extends Object> collection) {
            IndexedMap indexedMap = IndexedMap.this;
            int i = indexedMap.size;
            boolean z = false;
            // After removing position i2 the loop steps i2 back and shrinks its bound i, so the
            // element now in that slot is tested next. Example: values [a, b, c] and {a, b}: a at
            // 0 is removed, b now at 0 is tested and removed, then c at 0 is kept.
            for (int i2 = 0; i2 < i; i2++) {
                if (collection.contains(indexedMap.valueAt(i2))) {
                    indexedMap.removeAt(i2);
                    i2--;
                    i--;
                    z = true;
                }
            }
            return z;
        }

        @Override // java.util.Collection
        public final boolean retainAll(Collection<? extends Object> collection) {
            IndexedMap indexedMap = IndexedMap.this;
            int i = indexedMap.size;
            boolean z = false;
            // Same index adjustment as removeAll, but removes values missing from the collection;
            // returns whether anything was removed.
            for (int i2 = 0; i2 < i; i2++) {
                if (!collection.contains(indexedMap.valueAt(i2))) {
                    indexedMap.removeAt(i2);
                    i2--;
                    i--;
                    z = true;
                }
            }
            return z;
        }

        @Override // java.util.Collection
        public final int size() {
            return IndexedMap.this.size;
        }

        @Override // java.util.Collection
        public final Object[] toArray() {
            Object[] objArr = new Object[IndexedMap.this.size];
            IndexedMap indexedMap = IndexedMap.this;
            int length = objArr.length;
            for (int i = 0; i < length; i++) {
                objArr[i] = indexedMap.valueAt(i);
            }
            return objArr;
        }

        @Override // java.util.Collection
        public final <T> T[] toArray(T[] tArr) {
            // Same array rules as the key view's toArray(T[]), filled with values instead of keys.
            int i = IndexedMap.this.size;
            if (tArr.length < i) {
                tArr = (T[]) Array.newInstance(tArr.getClass().getComponentType(), i);
            }
            for (int i2 = 0; i2 < i; i2++) {
                tArr[i2] = (T) IndexedMap.this.valueAt(i2);
            }
            if (tArr.length > i) {
                tArr[i] = null;
            }
            return tArr;
        }
    }

    /**
     * Iterator that is also the Map.Entry it returns: next() hands back this same object moved to
     * the new position, so an entry is only meaningful until the next call to next() or remove().
     * index starts at -1 and end at size-1, and hasNext compares them.
     */
    public final class EntryIterator implements Iterator, Map.Entry<K, V> {
        /**
         * Last position to visit; remove lowers it so hasNext stays correct after a removal.
         */
        public int end;
        /**
         * True between next() and remove(); the entry methods throw IllegalStateException while it
         * is false.
         */
        public boolean hasEntry;
        public int index = -1;

        public EntryIterator() {
            this.end = IndexedMap.this.size - 1;
        }

        @Override // java.util.Map.Entry
        public final boolean equals(Object obj) {
            if (this.hasEntry) {
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                // Map.Entry.equals contract: key and value are both compared against the current
                // position.
                return Intrinsics.areEqual(entry.getKey(), IndexedMap.this.keyAt(this.index)) && Intrinsics.areEqual(entry.getValue(), IndexedMap.this.valueAt(this.index));
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Map.Entry
        public final K getKey() {
            if (this.hasEntry) {
                return (K) IndexedMap.this.keyAt(this.index);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Map.Entry
        public final V getValue() {
            if (this.hasEntry) {
                return (V) IndexedMap.this.valueAt(this.index);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            return this.index < this.end;
        }

        @Override // java.util.Map.Entry
        public final int hashCode() {
            int hashCode;
            if (this.hasEntry) {
                K keyAt = IndexedMap.this.keyAt(this.index);
                int i = 0;
                if (keyAt != null) {
                    hashCode = keyAt.hashCode();
                } else {
                    hashCode = 0;
                }
                V valueAt = IndexedMap.this.valueAt(this.index);
                if (valueAt != null) {
                    i = valueAt.hashCode();
                }
                // Key hash XOR value hash with null as 0, per Map.Entry.hashCode; e.g. key hash 6
                // and value hash 3 give 5.
                return i ^ hashCode;
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Iterator
        public final Object next() {
            if (hasNext()) {
                this.index++;
                this.hasEntry = true;
                return this;
            }
            throw new NoSuchElementException();
        }

        @Override // java.util.Iterator
        public final void remove() {
            if (this.hasEntry) {
                // Removes the current position, then steps index and end back one so the next
                // next() lands on the element that moved into this slot; e.g. size 3, at index 0:
                // remove leaves index -1 and end 1. Clearing hasEntry makes a second remove throw.
                IndexedMap.this.removeAt(this.index);
                this.index--;
                this.end--;
                this.hasEntry = false;
                return;
            }
            throw new IllegalStateException();
        }

        @Override // java.util.Map.Entry
        public final V setValue(V v) {
            if (this.hasEntry) {
                // Writes through to the map at the current position and returns whatever
                // setValueAt returns.
                return (V) IndexedMap.this.setValueAt(this.index, v);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public final String toString() {
            // Formats as key=value; throws like getKey when there is no current entry.
            return getKey() + "=" + getValue();
        }
    }

    /**
     * Adapts MutableIndexIterator to values by passing the starting size and supplying element
     * access and removal by position.
     */
    public final class ValueIterator extends MutableIndexIterator<V> {
        public ValueIterator() {
            super(IndexedMap.this.size);
        }

        @Override
        public final V elementAt(int i) {
            return IndexedMap.this.valueAt(i);
        }

        @Override
        public final void removeAt(int i) {
            IndexedMap.this.removeAt(i);
        }
    }

    /**
     * Key counterpart of ValueIterator, reading with keyAt; removal still deletes the whole
     * mapping.
     */
    public final class KeyIterator extends MutableIndexIterator<K> {
        public KeyIterator() {
            super(IndexedMap.this.size);
        }

        @Override
        public final K elementAt(int i) {
            return IndexedMap.this.keyAt(i);
        }

        @Override
        public final void removeAt(int i) {
            IndexedMap.this.removeAt(i);
        }
    }
}
