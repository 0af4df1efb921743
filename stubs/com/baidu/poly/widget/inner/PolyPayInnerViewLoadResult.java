// Stand-in for the Poly cashier SDK's inline-panel load callback (com.baidu.poly.widget.inner.PolyPayInnerViewLoadResult).
package com.baidu.poly.widget.inner;

import org.json.JSONObject;

public interface PolyPayInnerViewLoadResult {
    void onResult(int status, int code, String msg, JSONObject extra);
}
