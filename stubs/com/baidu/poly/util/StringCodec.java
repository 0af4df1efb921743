// Stand-in for the Poly cashier SDK's parameter decoder (com.baidu.poly.util.StringCodec): URL (percent) decoding of
// the verification parameters the server sends.
package com.baidu.poly.util;

import android.net.Uri;

public final class StringCodec {
    private StringCodec() {}

    public static String decode(String text) {
        return text == null ? null : Uri.decode(text);
    }
}
