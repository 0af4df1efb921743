/*
 * Resolves string resources through the context held by AppContextHolder. formatString is the same
 * lookup as getString, with its arguments substituted into the resource's format. formatCount
 * gives the count as plain decimal text.
 */
package com.baidu.tzeditor.base.utils;

/** Strings from the app's resources. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String getString(int resId, Object... formatArgs) {
        return AppContextHolder.getContext().getString(resId, formatArgs);
    }

    public static String formatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static String formatCount(int count) {
        return String.valueOf(count);
    }
}
