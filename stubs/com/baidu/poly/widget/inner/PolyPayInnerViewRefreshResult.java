// Stand-in for the Poly cashier SDK's inline-panel refresh callback
// (com.baidu.poly.widget.inner.PolyPayInnerViewRefreshResult).
package com.baidu.poly.widget.inner;

import org.json.JSONObject;

public interface PolyPayInnerViewRefreshResult {
    void onResult(int status, int code, String msg, JSONObject extra);
}
