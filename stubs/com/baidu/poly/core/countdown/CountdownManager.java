// Stand-in for the Poly cashier SDK's order countdown (com.baidu.poly.core.countdown.CountdownManager). The stand-in
// cashier starts no order, so no countdown runs and no channel is chosen.
package com.baidu.poly.core.countdown;

public class CountdownManager {
    private static final CountdownManager INSTANCE = new CountdownManager();

    public static CountdownManager getInstance() {
        return INSTANCE;
    }

    public String getRemainTime() {
        return "";
    }

    public String getPayChannel() {
        return "";
    }
}
