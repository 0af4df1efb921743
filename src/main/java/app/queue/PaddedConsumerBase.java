/*
 * Constructor-only layer between the consumer index and the bounded queue.
 */
package app.queue;

public abstract class PaddedConsumerBase<E> extends ConsumerIndexHolder<E> {

    public PaddedConsumerBase(final int size) {
        super(size);
    }
}
