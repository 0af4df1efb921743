// Stand-in for the Poly cashier SDK's inline-panel action callback
// (com.baidu.poly.widget.inner.PolyPayInnerViewActionCallback).
package com.baidu.poly.widget.inner;

import org.json.JSONObject;

public interface PolyPayInnerViewActionCallback {
    void onResult(int code, JSONObject extra);
}
