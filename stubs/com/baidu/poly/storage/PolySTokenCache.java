// Stand-in for the Poly cashier SDK's stoken cache (com.baidu.poly.storage.PolySTokenCache). No stoken is fetched or
// cached by this build, so there is nothing to mark stale.
package com.baidu.poly.storage;

public final class PolySTokenCache {
    private PolySTokenCache() {}

    public static void setNeedRefresh(boolean refresh) {
    }
}
