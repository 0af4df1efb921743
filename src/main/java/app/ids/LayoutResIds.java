/*
 * Four fixed int identifiers. Callers compile in these values, so editing them requires
 * recompiling those callers.
 */
package app.ids;

public final class LayoutResIds {
    public static final int idOne = 2131558660;
    public static final int idTwo = 2131558662;
    public static final int idThree = 2131558722;
    public static final int idFour = 2131558723;
}
