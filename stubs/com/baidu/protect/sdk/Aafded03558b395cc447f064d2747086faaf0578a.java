// Stand-in for the code-protection SDK's method dispatcher (Baidu protect SDK, not served). The
// protected method bodies live in the SDK's encrypted payload, which cannot be had, so each entry
// point only returns a neutral value (null, 0, false) and does nothing.
package com.baidu.protect.sdk;

public final class Aafded03558b395cc447f064d2747086faaf0578a {
    private Aafded03558b395cc447f064d2747086faaf0578a() {
    }

    public static Object l(int id, Object... args) {
        return null;
    }

    public static int i(int id, Object... args) {
        return 0;
    }

    public static void v(int id, Object... args) {
    }

    public static boolean z(int id, Object... args) {
        return false;
    }
}
