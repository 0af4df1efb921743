// Stand-in for the Poly cashier SDK's price formatter (com.baidu.poly.util.PriceFormatUtil): a price in fen, given as
// text, as yuan; text that is no number is shown as given.
package com.baidu.poly.util;

public final class PriceFormatUtil {
    private PriceFormatUtil() {}

    public static String format(String fen) {
        try {
            return PriceUtil.formatPrice(Long.parseLong(fen.trim()));
        } catch (Exception e) {
            return fen;
        }
    }
}
