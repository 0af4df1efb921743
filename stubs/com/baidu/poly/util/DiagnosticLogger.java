// Stand-in for the Poly cashier SDK's map factory as KeyValue calls it (com.baidu.poly.util.DiagnosticLogger.newMap):
// an insertion-ordered map, so headers and form fields keep the order they were put in.
package com.baidu.poly.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DiagnosticLogger {
    private DiagnosticLogger() {}

    public static <K, V> Map<K, V> newMap() {
        return new LinkedHashMap<>();
    }
}
