/*
 * Holds the producer-side node of the linked queue. The getter reads through Unsafe at an offset
 * found by field name, while the setter assigns the field directly.
 */
package app.queue;

import rx.internal.util.atomic.LinkedQueueNode;

public abstract class ProducerNodeHolder<E> extends AbstractBaseQueue<E> {
    public static final long PRODUCER_NODE_OFFSET =
            UnsafeAccess.getFieldOffset(ProducerNodeHolder.class, "producerNode");
    public LinkedQueueNode<E> producerNode;

    public final LinkedQueueNode<E> getProducerNode() {
        return (LinkedQueueNode<E>) UnsafeAccess.UNSAFE.getObject(this, PRODUCER_NODE_OFFSET);
    }

    public final void setProducerNode(LinkedQueueNode<E> newNode) {
        producerNode = newNode;
    }
}
