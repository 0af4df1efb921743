// Stand-in for the Poly cashier SDK's membership-offer state (com.baidu.poly.core.vip.CountdownManager). The stand-in
// cashier shows no offer, so nothing is selected.
package com.baidu.poly.core.vip;

public class CountdownManager {
    private static final CountdownManager INSTANCE = new CountdownManager();

    public static CountdownManager getInstance() {
        return INSTANCE;
    }

    public int getDefaultSelected() {
        return 0;
    }

    public int getSelected() {
        return 0;
    }
}
