/*
 * Holds producerIndex; its Unsafe offset is looked up by name, so renaming the field breaks class
 * loading.
 */
package app.queue;

public abstract class ProducerIndexHolder<E> extends PaddedIndexBase<E> {
    public static final long PRODUCER_INDEX_OFFSET =
            UnsafeAccess.getFieldOffset(ProducerIndexHolder.class, "producerIndex");

    public long producerIndex;

    public ProducerIndexHolder(int size) {
        super(size);
    }
}
