package app.layoutids;

/**
 * Compile-time constants, so Java inlines them into callers; changing a value needs every user
 * recompiled.
 */
public final class LayoutIds {
    public static final int layoutMain = 2131558443;
    public static final int layoutItem = 2131558450;
    public static final int layoutPanel = 2131558880;
}
