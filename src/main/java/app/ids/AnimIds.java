/*
 * Three fixed int identifiers, inlined as compile-time constants wherever they are used.
 */
package app.ids;

public final class AnimIds {
    public static final int idFirst = 2130771983;
    public static final int idSecond = 2130771984;
    public static final int idThird = 2130771985;
}
