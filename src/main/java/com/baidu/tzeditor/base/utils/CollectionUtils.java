/*
 * Treats a null collection the same as an empty one.
 */
package com.baidu.tzeditor.base.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
