// Stand-in for the Poly cashier SDK's number parser (com.baidu.poly.util.IntParser).
package com.baidu.poly.util;

public final class IntParser {
    private IntParser() {}

    /** The value as an int, else the fallback as an int, else 0. */
    public static int parse(String value, String fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            try {
                return Integer.parseInt(fallback.trim());
            } catch (Exception ignored) {
                return 0;
            }
        }
    }
}
