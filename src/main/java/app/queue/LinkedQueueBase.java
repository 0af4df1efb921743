/*
 * Shared size, emptiness and iteration logic for the linked queue; the queue is empty when the
 * consumer and producer nodes are the same node.
 */
package app.queue;

import java.util.Iterator;

import rx.internal.util.atomic.LinkedQueueNode;

public abstract class LinkedQueueBase<E> extends ConsumerNodeHolder<E> {

    @Override
    public final boolean isEmpty() {
        return getConsumerNode() == getProducerNode();
    }

    @Override
    public final int size() {
        int size = 0;
        LinkedQueueNode<E> chaserNode = getConsumerNode();
        final LinkedQueueNode<E> producerNode = getProducerNode();
        // Counts links from the consumer node up to a producer snapshot, spinning on any link not
        // yet visible, and stops at Integer.MAX_VALUE.
        while (chaserNode != producerNode && size < Integer.MAX_VALUE) {
            LinkedQueueNode<E> next;
            do {
                next = chaserNode.lvNext();
            } while (next == null);

            chaserNode = next;
            size++;
        }

        return size;
    }

    @Override
    public final Iterator<E> iterator() {
        throw new UnsupportedOperationException();
    }
}
