/*
 * Adapts SimpleArrayMap's index-based storage to the java.util.Map interface by casting the Object
 * arguments of the Map methods to the key and value types and delegating to the superclass. Entry,
 * key and value views are created on first request, cached in fields, and hold no data of their
 * own: each reads and writes the map by index through keyAt, valueAt and removeAt. Bulk operations
 * on keys are implemented once on the map and reused by the key view. All iterators walk indices,
 * and their remove methods adjust their position so that entries shifted down by a removal are
 * still visited.
 */
package collections2;

import androidx.annotation.NonNull;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import java.util.Objects;

import androidx.collection.IndexBasedArrayIterator;
import androidx.collection.SimpleArrayMap;

/**
 * A {@link Map} built on the index-based access of {@link SimpleArrayMap}, with lazily
 * created entry, key and value views that read and write through to this map.
 */

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Cached views, created on first call to entrySet, keySet or values and reused afterwards;
     * they read the live map, so caching never makes them stale.
     */
    EntrySet entries;
    KeySet keys;
    ValueCollection valueCollection;

    /**
     * Check whether two sets obey set equality rules. Sets are equal if they are the same
     * object, or if the other object is a set of the same size whose elements are all contained
     * in the given set.
     */
    static <T> boolean setEquals(Set<T> set, Object object) {
        // Same instance
        if (set == object) {
            return true;
        }

        // If it's not a Set object, it can't be equal
        if (!(object instanceof Set)) {
            return false;
        }

        Set<?> s = (Set<?>) object;

        // Same size and all elements contained; incompatible elements count as not equal
        try {
            // containsAll may throw for elements the set cannot hold, such as null or a foreign
            // type; such a set is treated as not equal.
            return set.size() == s.size() && set.containsAll(s);
        } catch (NullPointerException | ClassCastException ignored) {
        }
        return false;
    }

    @Override
    public boolean containsKey(Object object) {
        return super.containsKey((K) object);
    }

    @Override
    public boolean containsValue(Object object) {
        return super.containsValue((V) object);
    }

    @NonNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        EntrySet es = entries;
        if (es == null) {
            es = new EntrySet();
            entries = es;
        }
        return es;
    }

    @Override
    public V get(Object object) {
        return super.get((K) object);
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        KeySet ks = keys;
        if (ks == null) {
            ks = new KeySet();
            keys = ks;
        }
        return ks;
    }

    /**
     * Checks whether every element of the collection is a key of this map.
     *
     * @param collection the keys to check
     * @return true if all of them are present
     */
    public boolean containsAllKeys(@NonNull Collection<?> collection) {
        Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!containsKey(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the mappings for all keys in the collection.
     *
     * @param collection the keys to remove
     * @return true if any mapping was removed
     */
    public boolean removeAllKeys(@NonNull Collection<?> collection) {
        // Success is judged by the size change, so keys that are absent or repeated in the
        // collection count for nothing.
        int originalSize = size();

        Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            remove(iterator.next());
        }
        return originalSize != size();
    }

    /**
     * Keeps only the mappings whose keys are contained in the collection.
     *
     * @param collection the keys to keep
     * @return true if any mapping was removed
     */
    public boolean retainAllKeys(@NonNull Collection<?> collection) {
        int previousSize = size();
        // Walks from the last index down so that removeAt, which shifts later entries left, never
        // moves an entry that has not yet been checked.
        for (int i = size() - 1; i >= 0; i--) {
            if (!collection.contains(keyAt(i))) {
                removeAt(i);
            }
        }
        return previousSize != size();
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        // Grows the storage once for the worst case, in which none of the incoming keys exist,
        // instead of possibly growing on each put.
        ensureCapacity(size() + map.size());
        for (java.util.Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V remove(Object object) {
        return super.remove((K) object);
    }

    @NonNull
    @Override
    public Collection<V> values() {
        ValueCollection values = valueCollection;
        if (values == null) {
            values = new ValueCollection();
            valueCollection = values;
        }
        return values;
    }

    /**
     * Create a new empty ArrayMap.
     */
    public ArrayMap() {
    }

    /**
     * Create a new {@link ArrayMap} with a given initial capacity.
     */
    public ArrayMap(int capacity) {
        super(capacity);
    }

    /**
     * Create a new {@link ArrayMap} with the mappings from the given map.
     */
    public ArrayMap(SimpleArrayMap map) {
        super(map);
    }

    /**
     * Only iterator and size are supplied; AbstractSet builds the other read methods on them, and
     * those methods walk every entry.
     */
    final class EntrySet extends AbstractSet<java.util.Map.Entry<K, V>> {

        /**
         * @return a new EntryIterator over this ArrayMap
         */
        @NonNull
        @Override
        public Iterator<java.util.Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return ArrayMap.this.size();
        }
    }

    final class KeySet implements Set<K> {

        @Override
        public void clear() {
            ArrayMap.this.clear();
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> collection) {
            return containsAllKeys(collection);
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> collection) {
            return removeAllKeys(collection);
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> collection) {
            return retainAllKeys(collection);
        }

        @NonNull
        @Override
        public Object[] toArray() {
            int size = size();
            Object[] objects = new Object[size];
            for (int i = 0; i < size; i++) {
                objects[i] = keyAt(i);
            }
            return objects;
        }

        // A new array is only allocated if the given one is too small to hold all elements;
        // otherwise the given one is filled.
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T> T[] toArray(@NonNull T[] array) {
            int size = size();
            if (array.length < size) {
                array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
            }
            for (int i = 0; i < size; i++) {
                array[i] = (T) ArrayMap.this.keyAt(i);
            }
            // A trailing null marks the end when the caller's array is longer than the set, as the
            // Collection contract requires.
            if (array.length > size) {
                array[size] = null;
            }
            return array;
        }

        @Override
        public boolean add(K object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean contains(Object object) {
            return ArrayMap.this.containsKey(object);
        }

        @Override
        public int hashCode() {
            // Sums the key hash codes with null counting as 0, as the Set contract needs for
            // equality with other sets.
            int result = 0;
            for (int i = size() - 1; i >= 0; i--) {
                K object = keyAt(i);
                result += object == null ? 0 : object.hashCode();
            }
            return result;
        }

        @Override
        public boolean equals(Object object) {
            return setEquals(this, object);
        }

        @Override
        public boolean isEmpty() {
            return ArrayMap.this.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<K> iterator() {
            return new KeyIterator();
        }

        @Override
        public boolean remove(Object object) {
            // Removes by the key's index, so the value stored under it is removed too.
            int index = ArrayMap.this.indexOfKey((K) object);
            if (index >= 0) {
                ArrayMap.this.removeAt(index);
                return true;
            }
            return false;
        }

        @Override
        public int size() {
            return ArrayMap.this.size();
        }
    }

    final class ValueCollection implements Collection<V> {
        @Override
        public void clear() {
            ArrayMap.this.clear();
        }

        @Override
        public boolean contains(Object object) {
            // Finds the first index whose value equals the argument by a linear scan, so the check
            // costs time proportional to the map size.
            return ArrayMap.this.indexOfValue((V) object) >= 0;
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (!contains(iterator.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isEmpty() {
            return ArrayMap.this.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<V> iterator() {
            return new ValueIterator();
        }

        @Override
        public boolean remove(Object object) {
            // Removes only the first mapping holding this value; other keys with an equal value
            // stay.
            int index = ArrayMap.this.indexOfValue((V) object);
            if (index >= 0) {
                ArrayMap.this.removeAt(index);
                return true;
            }
            return false;
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> collection) {
            boolean changed = false;
            int length = ArrayMap.this.size();
            // After a removal the next entry has moved into slot i, so i and length are both
            // lowered to check that slot again: values [a, b, c] with {a, b} removes a, rechecks
            // slot 0 and removes b, then keeps c.
            for (int i = 0; i < length; i++) {
                if (collection.contains(ArrayMap.this.valueAt(i))) {
                    ArrayMap.this.removeAt(i);
                    i--;
                    length--;
                    changed = true;
                }
            }
            return changed;
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> collection) {
            boolean changed = false;
            int length = ArrayMap.this.size();
            for (int i = 0; i < length; i++) {
                if (!collection.contains(ArrayMap.this.valueAt(i))) {
                    ArrayMap.this.removeAt(i);
                    i--;
                    length--;
                    changed = true;
                }
            }
            return changed;
        }

        @Override
        public int size() {
            return ArrayMap.this.size();
        }

        @NonNull
        @Override
        public Object[] toArray() {
            Object[] result = new Object[size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ArrayMap.this.valueAt(i);
            }
            return result;
        }

        @Override
        public boolean add(V object) {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T> T[] toArray(@NonNull T[] array) {
            int size = size();
            T[] result = array.length >= size ? array :
                    (T[]) Array.newInstance(array.getClass().getComponentType(), size);

            for (int i = 0; i < size; i++) {
                result[i] = (T) ArrayMap.this.valueAt(i);
            }

            if (result.length > size) {
                result[size] = null;
            }

            return result;
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Iterator that is itself the current entry; the entry is only usable while the iterator
     * stands on it.
     */
    final class EntryIterator implements Iterator<Entry<K, V>>, Entry<K, V> {
        /**
         * Whether the current index is valid, i.e. next() was called and the entry was not removed.
         */
        boolean valid;
        /**
         * Last index to visit, taken from the size at construction and lowered by remove().
         */
        int end;
        int index;

        EntryIterator() {
            // next() advances before returning, so start before the first entry.
            index = -1;
            // Changes to the map made other than through this iterator are not tracked, so the
            // iterator may stop early or index past the end.
            end = size() - 1;
        }


        @Override
        public boolean hasNext() {
            return index < end;
        }

        @Override
        public Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            valid = true;

            return this;
        }

        @Override
        public void remove() {
            if (!valid) {
                throw new IllegalStateException();
            }
            ArrayMap.this.removeAt(index);
            // Stepping back lets the next next() land on the entry that shifted into the removed
            // slot: size 3 gives end 2; after one next() index is 0, and remove() makes index -1
            // and end 1, so two entries remain to visit.
            index--;
            end--;
            valid = false;
        }

        @Override
        public K getKey() {
            if (!valid) {
                throw new IllegalStateException(
                        "This container does not support retaining Map.Entry objects");
            }
            return ArrayMap.this.keyAt(index);
        }

        @Override
        public V getValue() {
            if (!valid) {
                throw new IllegalStateException(
                        "This container does not support retaining Map.Entry objects");
            }
            return ArrayMap.this.valueAt(index);
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }

        @Override
        public V setValue(V object) {
            if (!valid) {
                throw new IllegalStateException(
                        "This container does not support retaining Map.Entry objects");
            }
            // Writes into the map at the current index and returns what setValueAt returns for the
            // old value.
            return setValueAt(index, object);
        }

        @Override
        public boolean equals(Object object) {
            if (!valid) {
                throw new IllegalStateException(
                        "This container does not support retaining Map.Entry objects");
            }
            if (!(object instanceof Entry<?, ?>)) {
                return false;
            }
            Entry<?, ?> e = (Entry<?, ?>) object;
            // Follows the Map.Entry contract: equal to any entry with an equal key and value,
            // null-tolerant on both sides.
            return Objects.equals(e.getKey(), ArrayMap.this.keyAt(index))
                    && Objects.equals(e.getValue(), ArrayMap.this.valueAt(index));
        }

        @Override
        public int hashCode() {
            if (!valid) {
                throw new IllegalStateException(
                        "This container does not support retaining Map.Entry objects");
            }
            K key = ArrayMap.this.keyAt(index);
            V value = ArrayMap.this.valueAt(index);
            // Map.Entry contract hash: key hash XOR value hash, each 0 when null.
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }
    }

    /** Index of the first mapping with this value, or -1; the library keeps its own one internal. */
    int indexOfValue(Object value) {
        // Compares values with Objects.equals, so a null value matches a stored null.
        for (int i = 0; i < size(); i++) {
            if (Objects.equals(valueAt(i), value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The base iterator keeps the index bookkeeping; these overrides only fetch and remove by
     * index on the enclosing map.
     */
    final class ValueIterator extends IndexBasedArrayIterator<V> {

        ValueIterator() {
            super(ArrayMap.this.size());
        }

        @Override
        protected V elementAt(int index) {
            return ArrayMap.this.valueAt(index);
        }

        /**
         * Removing through a value iterator removes the whole mapping, key included.
         */
        @Override
        protected void removeAt(int index) {
            ArrayMap.this.removeAt(index);
        }
    }

    final class KeyIterator extends IndexBasedArrayIterator<K> {

        KeyIterator() {
            super(ArrayMap.this.size());
        }

        @Override
        protected K elementAt(int index) {
            return ArrayMap.this.keyAt(index);
        }

        @Override
        protected void removeAt(int index) {
            ArrayMap.this.removeAt(index);
        }
    }
}
