// Stand-in for the Poly cashier SDK's price formatter (com.baidu.poly.util.PriceUtil): an amount in fen as yuan.
package com.baidu.poly.util;

import java.math.BigDecimal;

public final class PriceUtil {
    private PriceUtil() {}

    /** 1250 fen -> "12.5", 1200 -> "12". */
    public static String formatPrice(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }
}
