// Stand-in for the Poly cashier SDK's price-calculation callback (com.baidu.poly.wallet.calculate.CalculatePriceCallBack).
package com.baidu.poly.wallet.calculate;

public abstract class CalculatePriceCallBack {
    public abstract void onResult(Data data);

    public static class Data {
        /** 0 when the price was calculated. */
        public int statusCode;
        public String message;
    }
}
