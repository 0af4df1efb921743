/*
 * Handles the stages of a sapi2 dynamic-password request. The start and finish notifications do no
 * work, and the captcha, failure and success hooks are each handed the request's
 * GetDynamicPwdResult.
 */
package com.baidu.tzeditor.login;

import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.GetDynamicPwdResult;

    class LoginBottomSheetManager$18$1 extends GetDynamicPwdCallback {

        @Override
        public void onCaptchaRequired(GetDynamicPwdResult result) {
            throw null;
        }

        @Override
        public void onFailure(GetDynamicPwdResult result) {
            throw null;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(GetDynamicPwdResult result) {
            throw null;
        }
    }
