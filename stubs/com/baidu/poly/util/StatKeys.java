// Stand-in for the Poly cashier SDK's statistics keys (com.baidu.poly.util.StatKeys).
package com.baidu.poly.util;

public final class StatKeys {
    public static final String SOURCE = "source";
    public static final String PANEL_TYPE = "panelType";
    public static final String IS_HALF = "isHalf";
    public static final String CHANNEL = "channel";

    private StatKeys() {}
}
