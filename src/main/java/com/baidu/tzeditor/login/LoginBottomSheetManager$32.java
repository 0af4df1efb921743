/*
 * Underline span that colours its text with a grey colour resource and turns the underline off, so
 * the linked text stands out by colour alone.
 */
package com.baidu.tzeditor.login;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import com.baidu.dumate.R;

     class LoginBottomSheetManager$32 extends UnderlineSpan {
        public LoginBottomSheetManager$32(LoginUtils loginUtils) {
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Leaves the paint unchanged once the screen is destroyed, because the colour lookup
            // after this needs its context.
            if (LoginUtils.isDestroyed(null)) {
                return;
            }
            paint.setColor(LoginUtils.getContext(null).getColor(R.color.color_666666));
            paint.setUnderlineText(false);
        }
    }
