// Stand-in for the Poly cashier SDK's dialog-choice callback (com.baidu.poly.dialog.PayCallback): every choice is a
// no-op unless overridden.
package com.baidu.poly.dialog;

public abstract class PayCallback {
    public void onAbandon() {}

    public void onContinue() {}

    public void onConfirm() {}

    public void onCancel() {}
}
