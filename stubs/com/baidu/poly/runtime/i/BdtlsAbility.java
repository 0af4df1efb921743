// Stand-in for the Poly cashier SDK's BDTLS transport hook (com.baidu.poly.runtime.i.BdtlsAbility).
package com.baidu.poly.runtime.i;

import com.baidu.poly.http.net.PolyRequestConfig;
import com.baidu.poly.http.net.callback.StringCallBack;

public interface BdtlsAbility {
    boolean isBdtlsAviable();

    void doBdtlsRequest(PolyRequestConfig config, StringCallBack callback);
}
