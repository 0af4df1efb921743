package com.baidu.tzeditor.base.utils;

/** Resources of the application context. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return AppContextHolder.getContext().getString(resId);
    }
}
