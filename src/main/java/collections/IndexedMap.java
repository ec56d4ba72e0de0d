package collections;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a map whose entries can be retrieved in O(1) time. This is the
 * primary difference with IterableMap which allows iteration over values
 * in the order of their insertion.
 *
 */
public class IndexedMap<K, V> extends IterableMap<K, V> {

	/**
	 * Must stay in step with the linked list. putIfAbsent adds to both and remove drops from both.
	 */
	private final HashMap<K, Node<K, V>> index = new HashMap<>();

    public boolean contains(K key) {
		return this.index.containsKey(key);
	}

	@Override
	protected Node<K, V> findEntry(K key) {
		return this.index.get(key);
	}

	@Override
	public V putIfAbsent(@NonNull K key, @NonNull V value) {
		Node<K, V> current = findEntry(key);
		if (current != null) {
			return current.value;
		} else {
			// The node returned by addLast is stored so later lookups skip the list scan.
			this.index.put(key, addLast(key, value));
			return null;
		}
	}

	@Override
	public V remove(@NonNull K key) {
		// super.remove finds the node through findEntry, which reads the index. The index entry
		// must therefore go after this call; removing it first would make this return null.
		V removed = super.remove(key);
		this.index.remove(key);
		return removed;
	}

	/**
	 * Returns the entry inserted just before the one with the given key,
	 * or null if the key is absent or its entry is the first one.
	 */
	public Map.Entry<K, V> getEntry(K key) {
		return contains(key) ? this.index.get(key).prev : null;
	}

}
