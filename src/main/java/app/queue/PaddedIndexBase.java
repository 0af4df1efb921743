/*
 * Constructor-only layer between the array base and the producer index.
 */
package app.queue;

public abstract class PaddedIndexBase<E> extends SpscArrayBase<E> {

    public PaddedIndexBase(int size) {
        super(size);
    }
}
