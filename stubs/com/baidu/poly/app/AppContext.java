// Stand-in for the Poly cashier SDK's application-context holder (com.baidu.poly.app.AppContext): the context the
// cashier was built with (Cashier.Builder.context).
package com.baidu.poly.app;

import android.content.Context;

public final class AppContext {
    private static volatile Context context;

    private AppContext() {}

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }
}
