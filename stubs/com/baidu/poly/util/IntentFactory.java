// Stand-in for the Poly cashier SDK's identity-check screens (com.baidu.poly.util.IntentFactory). The account SDK's
// verification screens are not part of this build, so there is no intent to open (null).
package com.baidu.poly.util;

import android.app.Activity;
import android.content.Intent;

public final class IntentFactory {
    private IntentFactory() {}

    public static Intent createPassIntent(Activity activity) {
        return null;
    }

    public static Intent createFaceVerifyIntent(Activity activity) {
        return null;
    }
}
