// Stand-in for the Poly cashier SDK's settlement-upload callback (com.baidu.poly.settle.SettleResultListener).
package com.baidu.poly.settle;

public interface SettleResultListener {
    void onResult(int result, String msg);
}
