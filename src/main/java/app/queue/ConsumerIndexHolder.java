/*
 * Holds consumerIndex; its Unsafe offset is looked up by name, so renaming the field breaks class
 * loading.
 */
package app.queue;

public abstract class ConsumerIndexHolder<E> extends PaddedProducerBase<E> {
    public static final long CONSUMER_INDEX_OFFSET =
            UnsafeAccess.getFieldOffset(ConsumerIndexHolder.class, "consumerIndex");

    public long consumerIndex;

    public ConsumerIndexHolder(int size) {
        super(size);
    }
}
