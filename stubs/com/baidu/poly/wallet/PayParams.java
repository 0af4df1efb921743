// Stand-in for the Poly cashier SDK's pay parameters (com.baidu.poly.wallet.PayParams): the host's parameters.
package com.baidu.poly.wallet;

import android.os.Bundle;

public class PayParams {
    public Bundle userParam = new Bundle();
}
