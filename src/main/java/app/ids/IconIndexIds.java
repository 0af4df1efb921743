/*
 * Names positions in the iconIds array, and each corner radius constant aliases one of these
 * indexes.
 */
package app.ids;

public final class IconIndexIds {

    public static final int indexZero = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    public static final int indexThree = 3;

    // The rounded corners of ValidationWebView, in the order of iconIds.
    public static final int bottomLeftRadius = indexZero;
    public static final int bottomRightRadius = indexOne;
    public static final int topLeftRadius = indexTwo;
    public static final int topRightRadius = indexThree;

    /**
     * This array is indexed by the constants above, so its length and order must match indexZero
     * through indexThree.
     */
    public static final int[] iconIds = new int[] {
            2130968693,
            2130968694,
            2130969882,
            2130969883
    };
}
