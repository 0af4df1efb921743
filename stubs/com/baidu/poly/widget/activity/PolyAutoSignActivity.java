// Stand-in for the Poly cashier SDK's auto-sign screen (com.baidu.poly.widget.activity.PolyAutoSignActivity), the host
// of the auto-sign panel.
package com.baidu.poly.widget.activity;

import android.app.Activity;

public class PolyAutoSignActivity extends Activity {
}
