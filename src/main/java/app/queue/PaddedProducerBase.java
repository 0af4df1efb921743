/*
 * Constructor-only layer between the producer index and the consumer index.
 */
package app.queue;

public abstract class PaddedProducerBase<E> extends ProducerIndexHolder<E> {

    public PaddedProducerBase(int size) {
        super(size);
    }
}
