/*
 * Intermediate linked queue class with no members of its own.
 */
package app.queue;

public abstract class NodeQueueBase<E> extends ProducerNodeHolder<E> {
}
