/*
 * DefaultStyleProvider variant that replaces only getRingerMode. It adds a private
 * adjustRingerMode that takes a Context and an int mode, and both are passed to
 * Aafded03558b395cc447f064d2747086faaf0578a.
 */
package com.baidu.android.pushservice.ach.style;

import android.content.Context;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class ExtendedStyleProvider extends DefaultStyleProvider {
    @Override
    public int getRingerMode(Context context) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16109, this, context);
    }

    private int adjustRingerMode(Context context, int mode) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16110, this, context, mode);
    }
}
