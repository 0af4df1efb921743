/*
 * Two fixed int identifiers, inlined as compile-time constants into the code that uses them.
 */
package app.ids;

public final class ColorIds {
    public static final int idFirst = 2131099777;
    public static final int idSecond = 2131099778;
}
