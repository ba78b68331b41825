package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A FIFO queue whose elements are built by a factory that may reuse an instance handed back
 * through {@link #recycled}.
 *
 * @param <E> the queued type
 * @param <P> the type of the parameters an element is built from
 */
public final class RecyclingQueue<E, P> {

    /**
     * Builds an element from its parameters, reusing oldInstance when it is not null.
     */
    public interface Factory {
        /**
         * The result is cast to the queued type unchecked, so it must be one.
         */
        Object create(Object oldInstance, Object[] parameters);
    }

    /** Instances given back by the user, reused by the next enqueue. */
    public final Queue<E> recycled = new LinkedList<E>();

    private final Queue<E> queue = new LinkedList<E>();

    private final Factory factory;

    public RecyclingQueue(Factory factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public void enqueue(P[] parameters) {
        // Reuses the oldest recycled instance, or passes null when none is waiting.
        this.queue.offer((E) this.factory.create(this.recycled.poll(), parameters));
    }

    /**
     * Null when the queue is empty.
     */
    public E poll() {
        return this.queue.poll();
    }

    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    /** Empties the queue; its elements become recyclable. */
    public void clear() {
        // Moved to recycled before clearing, so the next enqueues reuse them rather than build new
        // ones.
        this.recycled.addAll(this.queue);
        this.queue.clear();
    }
}
