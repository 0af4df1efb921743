// Stand-in for the Poly cashier SDK's timeout-dialog callback (com.baidu.poly.dialog.TimeoutCallback).
package com.baidu.poly.dialog;

public interface TimeoutCallback {
    void onConfirm();
}
