/*
 * Keeps entries in insertion order on a doubly linked list of Node objects, with head, tail and a
 * running count. Lookups walk the list unless a subclass overrides findEntry, as IndexedMap does
 * with a hash index. Each iterator handed out is also a RemovalListener held in a weak set, so
 * remove notifies every live iterator before unlinking a node. Entries are immutable, and
 * putIfAbsent never replaces a value.
 */
package collections;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is a map whose entries can be enumerated in the order they were
 * inserted. Entries may be removed while iterating; live iterators are
 * notified of each removal.
 *
 */
public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    Node<K, V> head;
    private Node<K, V> tail;
	/**
	 * Used as a weak set: the Boolean is a placeholder, and iterators that callers drop can be
	 * garbage-collected and then stop getting callbacks.
	 */
	private final WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int count = 0;

    /**
	 * Returns a reverse iterator from the last element ({@link #newest()})
	 * to the first.
	 */
	@NonNull
	public Iterator<Map.Entry<K, V>> descendingIterator() {
		// Start and end are fixed now, so entries appended later fall outside the walk and are
		// never visited; removals still adjust both bounds.
		BackwardIterator<K, V> backwardIterator = new BackwardIterator<>(this.tail, this.head);
		this.iterators.put(backwardIterator, false);
		return backwardIterator;
	}

	public Map.Entry<K, V> eldest() {
		return this.head;
	}

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableMap)) {
            return false;
        }

        IterableMap<?, ?> map = (IterableMap<?, ?>) obj;
        if (size() != map.size()) {
            return false;
        }

		// Order matters: maps holding the same entries inserted in a different order are unequal,
		// because entries are compared pairwise in iteration order.
		Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = map.iterator();

        while (iterator1.hasNext() && iterator2.hasNext()) {
			Map.Entry<K, V> entry1 = iterator1.next();
            Object entry2 = iterator2.next();
            if ((entry1 == null && entry2 != null)
                    || (entry1 != null && !entry1.equals(entry2))) {
                return false;
            }
        }

        return !iterator1.hasNext() && !iterator2.hasNext();
	}

	/**
	 * Linear scan from head, returning the first node with an equal key, or null when none
	 * matches.
	 */
	protected Node<K, V> findEntry(K key) {
		Node<K, V> node = this.head;
		while (node != null && !node.key.equals(key)) {
			node = node.next;
		}
		return node;
	}

	/**
     * Returns a forward iterator that keeps its place when entries are
     * removed while iterating.
     */
	@NonNull
	public ListenerIterator listenerIterator(){
		// Unlike iterator(), this reads the live head and next links, so it also reaches entries
		// added after it was created.
		ListenerIterator listenerIterator = new ListenerIterator();
		this.iterators.put(listenerIterator, false);
        return listenerIterator;
    }

	@Override
	public int hashCode() {
        int hash = 0;
        // Summing makes the hash independent of order while equal maps still hash equally; for
        // example, entries 3=5 and 1=1 give (3^5)+(1^1) = 6+0 = 6.
        for (Map.Entry<K, V> entry : this) {
            hash += entry.hashCode();
        }
        return hash;
    }

	public Map.Entry<K, V> newest() {
		return this.tail;
	}

	@NonNull
	@Override
	public Iterator<Map.Entry<K, V>> iterator() {
		ForwardIterator<K, V> forwardIterator = new ForwardIterator<>(this.head, this.tail);
		this.iterators.put(forwardIterator, false);
        return forwardIterator;
    }

	/**
	 * Returns the new node so IndexedMap can index it; it never checks for an existing key, so
	 * callers look the key up first.
	 */
	Node<K, V> addLast(@NonNull K key, @NonNull V value) {
        Node<K, V> node = new Node<>(key, value);
		this.count++;
		if (this.tail == null) {
			this.head = this.tail = node;
		} else {
			this.tail.next = node;
			node.prev = this.tail;
			this.tail = node;
		}
        return node;
    }

	public V putIfAbsent(@NonNull K key, @NonNull V value) {
        Node<K, V> node = findEntry(key);
        if (node != null) {
            return node.value;
        }
        addLast(key, value);
        return null;
    }

	public V remove(@NonNull K key) {
        Node<K, V> toRemove = findEntry(key);
        if (toRemove == null) {
            return null;
        }
		this.count--;
		// Listeners run before unlinking because they read the removed node's prev and next links
		// to move their cursors, and those links are cleared below.
		if (!this.iterators.isEmpty()) {
			for (RemovalListener<K, V> iter: this.iterators.keySet()) {
				iter.onNodeRemoved(toRemove);
			}
		}

        Node<K, V> prev = toRemove.prev;
        if (prev != null) {
			prev.next = toRemove.next;
		} else {
			this.head = toRemove.next;
		}

		Node<K, V> next = toRemove.next;
        if (next != null) {
            next.prev = prev;
		} else {
			this.tail = prev;
		}

		toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

	public int size() {
		return this.count;
	}

	@Override
	public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
		Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

	/**
	 * List cell that is also the Map.Entry handed to callers; key and value are fixed, so setValue
	 * always throws.
	 */
	static class Node<K, V> implements Map.Entry<K, V> {
		@NonNull
		final K key;
		@NonNull
		final V value;
		Node<K, V> next;

		Node<K, V> prev;

        Node(@NonNull K key, @NonNull V value) {
            this.key = key;
			this.value = value;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Node)) {
				return false;
			}
			Node<?, ?> entry = (Node<?, ?>) obj;
			return (this.key.equals(entry.key)) && (this.value.equals(entry.value));
		}

		@NonNull
		@Override
		public K getKey() {
			return this.key;
		}

		@NonNull
		@Override
		public V getValue() {
			return this.value;
		}

		@Override
		public int hashCode() {
			return this.key.hashCode() ^ this.value.hashCode();
		}

		@Override
		public V setValue(V v) {
			throw new UnsupportedOperationException("An entry modification is not supported");
		}

		@Override
		public String toString() {
			return this.key + "=" + this.value;
		}

	}

	/**
	 * Shared engine for the two snapshot iterators: cursor is the next node to return and end the
	 * last one, while subclasses supply successor for the walk direction and predecessor for the
	 * reverse.
	 */
	private abstract static class BaseIterator<K, V> extends RemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
		Node<K, V> cursor;
		Node<K, V> end;

        BaseIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            this.end = expectedEnd;
			this.cursor = start;
		}

		abstract Node<K, V> predecessor(Node<K, V> node);

        private Node<K, V> advance() {
			if (this.cursor == this.end || this.end == null) {
				return null;
			}
			return successor(this.cursor);
        }

        @Override
		public void onNodeRemoved(@NonNull Node<K, V> node) {
            // Removing a node that is both cursor and end finishes the walk; otherwise end
            // retreats a step and cursor advances. Example: forward over A, B, C with cursor at B;
            // removing B moves cursor to C, while removing C moves end to B, so the walk stops
            // after B.
            if (this.end == node && node == this.cursor) {
				this.cursor = null;
				this.end = null;
            }
            if (this.end == node) {
				this.end = predecessor(this.end);
            }
            if (this.cursor == node) {
				this.cursor = advance();
            }
        }

        @Override
		public boolean hasNext() {
			return this.cursor != null;
		}

		@Override
		public Map.Entry<K, V> next() {
			// Returns null instead of throwing once the walk is over.
			Node<K, V> result = this.cursor;
			this.cursor = advance();
			return result;
        }

		abstract Node<K, V> successor(Node<K, V> node);

    }

	private static class BackwardIterator<K, V> extends BaseIterator<K, V> {

        BackwardIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        /**
         * Mirrored directions: predecessor heads toward the tail, successor toward the head.
         */
        @Override
		Node<K, V> predecessor(Node<K, V> node) {
            return node.next;
        }

        @Override
		Node<K, V> successor(Node<K, V> node) {
			return node.prev;
        }

    }

	/**
	 * Abstract listener of event node removal.
	 */
	public abstract static class RemovalListener<K, V> {
		abstract void onNodeRemoved(@NonNull Node<K, V> node);
	}

	public class ListenerIterator extends RemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
		private Node<K, V> cursor;
		private boolean beforeStart = true;

		ListenerIterator() {}

		@Override
		void onNodeRemoved(@NonNull Node<K, V> node) {
			// Moving cursor back to the removed node's prev makes the next call return the node
			// that followed the removed one; with no prev, the iterator restarts at the new head.
			if (node == this.cursor) {
				this.cursor = this.cursor.prev;
				if (this.cursor == null) {
					this.beforeStart = true;
				}
			}
		}

		@Override
		public Map.Entry<K, V> next() {
			if (this.beforeStart) {
				this.beforeStart = false;
				this.cursor = IterableMap.this.head;
			} else {
				this.cursor = (this.cursor != null) ? this.cursor.next : null;
			}
			return this.cursor;
		}

		@Override
		public boolean hasNext() {
			if (this.beforeStart) {
				return IterableMap.this.head != null;
			} else {
				// Reads the live next link, so an entry appended after the last next() makes this
				// true again.
				return (this.cursor != null) && (this.cursor.next != null);
			}
		}

	}

	static class ForwardIterator<K, V> extends BaseIterator<K, V> {

        ForwardIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
		Node<K, V> predecessor(Node<K, V> node) {
            return node.prev;
        }

        @Override
		Node<K, V> successor(Node<K, V> node) {
			return node.next;
        }

    }
	
}
