/*
 * Rounds size up to a power of two: 10 gives 16, 16 stays 16, and 0 or 1 give 1.
 */
package app.queue;

public final class PowerOfTwoUtil {

    public static int roundUpToPowerOfTwo(final int size) {
        return 1 << (32 - Integer.numberOfLeadingZeros(size - 1));
    }
}
