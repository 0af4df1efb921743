/*
 * Fixed-capacity ring buffer queue. The producer writes an element into its slot and then advances
 * producerIndex; the consumer takes the element, nulls the slot and advances consumerIndex. A
 * non-null slot at the producer's position means the ring is full, so offer never compares the two
 * indices. offer and poll each read and then write their index without atomics, so all offers must
 * come from one thread and all polls from one thread.
 */
package app.queue;

public final class BoundedSpscQueue<E> extends PaddedConsumerBase<E> {

    public BoundedSpscQueue(final int size) {
        super(size);
    }

    public final long getProducerIndex() {
        return UnsafeAccess.UNSAFE.getLong(this, ProducerIndexHolder.PRODUCER_INDEX_OFFSET);
    }

    public final long getConsumerIndex() {
        return UnsafeAccess.UNSAFE.getLong(this, ConsumerIndexHolder.CONSUMER_INDEX_OFFSET);
    }

    public final void setProducerIndex(long newValue) {
        UnsafeAccess.UNSAFE.putLong(this, ProducerIndexHolder.PRODUCER_INDEX_OFFSET, newValue);
    }

    public final void setConsumerIndex(long newValue) {
        UnsafeAccess.UNSAFE.putLong(this, ConsumerIndexHolder.CONSUMER_INDEX_OFFSET, newValue);
    }

    @Override
    public boolean isEmpty() {
        return getProducerIndex() == getConsumerIndex();
    }

    @Override
    public int size() {
        // Re-reads until the consumer index is unchanged across the producer read, then returns
        // the difference; a producer index of 7 and a consumer index of 3 give 4.
        long currentProducerIndexAfter;
        long currentProducerIndexBefore;
        long currentConsumerIndexAfter = getConsumerIndex();

        do {
            currentProducerIndexBefore = currentConsumerIndexAfter;
            currentProducerIndexAfter = getProducerIndex();
            currentConsumerIndexAfter = getConsumerIndex();
        } while (currentProducerIndexBefore != currentConsumerIndexAfter);

        return (int) (currentProducerIndexAfter - currentConsumerIndexAfter);
    }

    @Override
    public boolean offer(final E e) {

        if (null == e) {
            throw new NullPointerException("null elements not allowed");
        }
        final E[] buffer = this.buffer;
        final long producerIndex = this.producerIndex;
        final long offset = toBufferOffset(producerIndex);
        // A slot still holding an element has not been freed by the consumer yet, which means the
        // queue is full.
        if (null != readElement(buffer, offset)) {
            return false;
        }

        writeElement(buffer, offset, e);
        setProducerIndex(producerIndex + 1);
        return true;
    }

    @Override
    public E peek() {
        // Reads the slot at the consumer position without removing it; an empty slot gives null.
        return elementAt(toBufferOffset(consumerIndex));
    }

    @Override
    public E poll() {
        final long consumerIndex = this.consumerIndex;
        final long offset = toBufferOffset(consumerIndex);
        final E[] buffer = this.buffer;
        final E e = readElement(buffer, offset);

        if (null == e) {
            return null;
        }

        // Nulling the slot is what frees it for the producer, since offer tests the slot rather
        // than the indices.
        writeElement(buffer, offset, null);
        setConsumerIndex(consumerIndex + 1);
        return e;
    }
}
