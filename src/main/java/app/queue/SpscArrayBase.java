/*
 * Array storage for the bounded queue: a power-of-two buffer with extra slots on both sides, plus
 * Unsafe offsets that map an ever-growing index onto a slot by masking. Slots are read with
 * volatile semantics and written with ordered stores.
 */
package app.queue;

import java.util.Iterator;

public abstract class SpscArrayBase<E> extends AbstractArrayQueue<E> {

    public static final int SPARSE_SHIFT = Integer.getInteger("sparse.shift", 0);
    public static int elementShift;
    public static final long BASE_OFFSET;

    public final long indexMask;
    public final E[] buffer;

    static {
        UnsafeAccess.UnsafeProxy unsafeProxy = UnsafeAccess.UNSAFE;
        // A 4-byte reference gives shift 2 and an 8-byte one gives shift 3; BASE_OFFSET then skips
        // 32 leading slots.
        int scale = unsafeProxy.arrayIndexScale(Object[].class);
        if (4 == scale) {
            elementShift = 2 + SPARSE_SHIFT;
        } else if (8 == scale) {
            elementShift = 3 + SPARSE_SHIFT;
        } else {
            throw new IllegalStateException("Unknown pointer size");
        }
        BASE_OFFSET = unsafeProxy.arrayBaseOffset(Object[].class) + (32 << (elementShift - SPARSE_SHIFT));
    }

    public SpscArrayBase(int size) {
        // A size of 10 gives 16 slots and mask 15 in a buffer of 16 + 64 = 80 references when
        // SPARSE_SHIFT is 0, and index 17 lands on slot 1.
        int actualSize = PowerOfTwoUtil.roundUpToPowerOfTwo(size);
        indexMask = actualSize - 1;
        buffer = (E[]) new Object[(actualSize << SPARSE_SHIFT) + 64];
    }

    public final long toBufferOffset(long idx) {
        return computeOffset(idx, indexMask);
    }

    public final long computeOffset(long index, long mask) {
        return BASE_OFFSET + ((index & mask) << elementShift);
    }

    @Override
    public void clear() {
        // Keeps polling until a poll returns null while the queue also reads as empty.
        while (poll() != null || !isEmpty()) {
        }
    }

    public final E elementAt(long offset) {
        return readElement(buffer, offset);
    }

    public final E readElement(E[] buffer, long offset) {
        return (E) UnsafeAccess.UNSAFE.getObjectVolatile(buffer, offset);
    }

    public final void writeElement(E[] buffer, long offset, E element) {
        UnsafeAccess.UNSAFE.putOrderedObject(buffer, offset, element);
    }

    @Override
    public Iterator<E> iterator() {
        throw new UnsupportedOperationException();
    }
}
