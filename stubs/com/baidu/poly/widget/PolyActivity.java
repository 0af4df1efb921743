// Stand-in for the Poly cashier SDK's cashier screen as the risk check calls it (com.baidu.poly.widget.PolyActivity):
// the pay result goes to the result dispatcher.
package com.baidu.poly.widget;

import android.app.Activity;

import com.baidu.poly.core.result.PayResultDispatcher;

public class PolyActivity extends Activity {
    public static void notifyPayResult(int status, int code, String msg) {
        PayResultDispatcher.getInstance().dispatch(status, code, msg, null);
    }
}
