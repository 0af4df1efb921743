/*
 * Unbounded linked queue built on a stub node: consumerNode always points at a node whose value
 * has already been taken, and the head element sits in its successor. offer links a new node after
 * producerNode and then advances producerNode. poll takes the successor's value, clears it and
 * makes that node the new stub.
 */
package app.queue;

import rx.internal.util.atomic.LinkedQueueNode;

public final class UnboundedSpscQueue<E> extends LinkedQueueBase<E> {
    public UnboundedSpscQueue() {
        // Both ends start on the same empty node, so a new queue reads as empty.
        setProducerNode(new LinkedQueueNode<E>());
        setConsumerNode(producerNode);
        consumerNode.soNext(null);
    }

    @Override
    public boolean offer(final E e) {

        if (e == null) {
            throw new NullPointerException("null elements not allowed");
        }

        final LinkedQueueNode<E> nextNode = new LinkedQueueNode<E>(e);
        final LinkedQueueNode<E> prevProducerNode = producerNode;
        prevProducerNode.soNext(nextNode);
        setProducerNode(nextNode);

        return true;
    }

    @Override
    public E poll() {
        final LinkedQueueNode<E> consumerNode = this.consumerNode;
        final LinkedQueueNode<E> nextNode = consumerNode.lvNext();

        if (nextNode != null) {
            E value = nextNode.getAndNullValue();
            setConsumerNode(nextNode);
            return value;
        }

        return null;
    }

    @Override
    public E peek() {
        final LinkedQueueNode<E> nextNode = consumerNode.lvNext();

        if (nextNode != null) {
            return nextNode.lpValue();
        }

        return null;
    }
}
