/*
 * Holds immutable key-value nodes in a doubly linked list, where lookup and removal scan from the
 * head comparing keys with equals. Every iterator handed out by iterator() is kept as a weak key
 * in a listener map. remove() notifies each listener while the node's prev and next links are
 * still intact, so iterators can step past it. Equality compares entries in order, while the hash
 * sums entry hashes regardless of order.
 */
package util.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked list of entries whose iterators stay valid while entries are removed.
 */
public class LinkedEntryMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public int size = 0;
    public Node<K, V> head, tail; // mutable

    // Live iterators, notified whenever a node is removed.
    public WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();

    @Override public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LinkedEntryMap)) return false;
        LinkedEntryMap other = (LinkedEntryMap) o;
        // Sizes are compared first as a cheap rejection; equal sizes then require the same entries
        // in the same order, so [a=1, b=2] does not equal [b=2, a=1].
        if (this.size != other.size) return false;
        Iterator thisIt = this.iterator();
        Iterator otherIt = other.iterator();
        while (thisIt.hasNext() && otherIt.hasNext()) {
            Object a = thisIt.next();
            Object b = otherIt.next();
            if (a == null && b != null || a != null && !a.equals(b)) return false;
        }
        return !(thisIt.hasNext() || otherIt.hasNext());
    }

    @Override public final int hashCode() {
        int sum = 0;
        // Each entry adds key hash XOR value hash, so hashes 5 and 3 add 6; the int sum wraps on
        // overflow and ignores order.
        for (Iterator it = iterator(); it.hasNext(); ) sum += it.next().hashCode();
        return sum;
    }

    @Override public final String toString() {
        StringBuilder builder = new StringBuilder("[");
		for (Iterator<Map.Entry<K, V>> it = iterator(); it.hasNext();) {
            builder.append(it.next().toString());
            if (it.hasNext()) builder.append(", ");
        }
		return builder.append("]").toString();
	}

    public V remove(K key) { // O(n)
        Node<K, V> node = findNode(key);
        if (node == null) return null;
        --size;
        // Listeners run before the unlink so their forward and backward steps still see the
        // removed node's prev and next; unlinking first would leave them at null.
        if (!iterators.isEmpty()) for (RemovalListener listener : iterators.keySet()) listener.onRemoved(node);
        final Node<K, V> prev = node.prev, next = node.next;
        if (prev == null) this.head = next;
        else prev.next = next;
        if (next == null) this.tail = prev;
        else next.prev = prev;
        node.prev = node.next = null;
        return node.getValue();
    }

    public Node<K, V> findNode(K key) {
        Node<K, V> node = head;
        // Each stored key is the receiver of equals, so stored keys must be non-null; with
        // duplicate keys only the one nearest the head is found.
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    @Override public final Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public static final class Node<K, V> implements Map.Entry<K, V> {
        public Node<K, V> prev, next;

        public final K key;
        public final V value;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override public final boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Node)) return false;
            @SuppressWarnings("unchecked")
            Node<K, V> entry = (Node) other;
            return this.key.equals(entry.key) &&
                this.value.equals(entry.value);
        }

        @Override public final int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override public final K getKey() {
            return key;
        }

        @Override public final V getValue() {
            return value;
        }

        @Override public final V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override public final String toString() { return key + "=" + value; }
    }

    public interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> removedNode);
    }

    /**
     * Keeps the last returned node and, if that node is removed, falls back to its prev. With A,
     * B, C and B current, removing B makes next return C; removing the head restarts at the new
     * head.
     */
    public final class ForwardIterator implements Iterator, RemovalListener<K, V> {
        public boolean atStart = true;
        public Node<K, V> current;

        @Override public final boolean hasNext() {
            return atStart ? head != null:
                current != null && current.next != null;
        }

        @Override public final Object next() {
            Node<K, V> node;
            if (atStart) {
                atStart = false;
                node = head;
            } else {
                node = current != null ? current.next : null;
            }
            current = node;
            return node;
        }

        @Override public final void onRemoved(Node<K, V> removedNode) {
            if (removedNode == current) atStart = (current = current.prev) == null;
        }
    }

    public static abstract class LinkedIterator<K, V> implements Iterator, RemovalListener<K, V> {
        public Node<K, V> bound; // mutable
        public Node<K, V> next; // mutable

        public LinkedIterator(Node<K, V> next, Node<K, V> bound) {
            this.bound = bound;
            this.next = next;
        }

        public abstract Node<K, V> backward(Node<K, V> current);

        public abstract Node<K, V> forward(Node<K, V> current);

        @Override public final boolean hasNext() {
            return next != null;
        }

        @Override public final Object next() {
            Node<K, V> hold = this.next;
            // Steps forward unless the node just returned was the bound; with A, B, C and bound C,
            // calls return A, B, C and then next becomes null.
            this.next = this.next != bound && bound != null ? forward(this.next) : null;
            return hold;
        }

        @Override public final void onRemoved(Node<K, V> removedNode) {
            // When the bound and the next node were removed, we are done iterating:
            if (bound == removedNode && removedNode == next) next = bound = null;
            // Removing the bound pulls it one step back, so iteration stops at the new last node;
            // this runs first so the next check sees the updated bound.
            if (bound == removedNode) bound = backward(bound);
            // Removing the pending node moves it forward, or ends iteration if it was the bound;
            // with next B and bound C, removing B makes next C.
            if (next == removedNode) next = next != bound && bound != null ? forward(next) : null;
        }
    }

    public final static class AscendingIterator<K, V> extends LinkedIterator<K, V> {
        public AscendingIterator(Node<K, V> head, Node<K, V> tail) { super(head, tail); }
        @Override public final Node<K, V> backward(Node<K, V> current) { return current.prev; }
        @Override public final Node<K, V> forward(Node<K, V> current) { return current.next; }
    }

    public final static class DescendingIterator<K, V> extends LinkedIterator<K, V> {
        /**
         * Starts at the tail with the head as bound, swapping forward and backward.
         */
        public DescendingIterator(Node<K, V> tail, Node<K, V> head) { super(tail, head); }
        @Override public final Node<K, V> backward(Node<K, V> current) { return current.next; }
        @Override public final Node<K, V> forward(Node<K, V> current) { return current.prev; }
    }
}
