// Stand-in for the Poly cashier SDK's request signer (com.baidu.poly.http.RequestSigner). The signing keys are the
// SDK's own and not part of this build, so requests go unsigned.
package com.baidu.poly.http;

import com.baidu.poly.http.net.PolyRequestConfig;

public final class RequestSigner {
    private RequestSigner() {}

    public static void sign(PolyRequestConfig config, Headers headers, boolean bdtls) {
    }
}
