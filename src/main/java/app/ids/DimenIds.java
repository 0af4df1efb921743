/*
 * One fixed int identifier, inlined as a compile-time constant into callers.
 */
package app.ids;

public final class DimenIds {
    public static final int idSingle = 2131167018;
}
