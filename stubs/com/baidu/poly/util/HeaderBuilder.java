// Stand-in for the Poly cashier SDK's extra-header switch (com.baidu.poly.util.HeaderBuilder): off.
package com.baidu.poly.util;

public final class HeaderBuilder {
    private HeaderBuilder() {}

    public static boolean isEnabled() {
        return false;
    }
}
