/*
 * Holds the consumer-side node of the linked queue. Reads go through Unsafe at an offset looked up
 * by field name, while writes are plain assignments.
 */
package app.queue;

import rx.internal.util.atomic.LinkedQueueNode;

public abstract class ConsumerNodeHolder<E> extends NodeQueueBase<E> {
    public static final long CONSUMER_NODE_OFFSET =
            UnsafeAccess.getFieldOffset(ConsumerNodeHolder.class, "consumerNode");

    public LinkedQueueNode<E> consumerNode;

    public final LinkedQueueNode<E> getConsumerNode() {
        return (LinkedQueueNode<E>) UnsafeAccess.UNSAFE.getObject(this, CONSUMER_NODE_OFFSET);
    }

    public final void setConsumerNode(LinkedQueueNode<E> newNode) {
        consumerNode = newNode;
    }
}
