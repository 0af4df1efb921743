/*
 * Handles the result of the account library's login-history lookup. On success it reveals a
 * quick-login row with the first history entry's display name and avatar, and wires its button to
 * log in with that entry. The button passes an agreement check and a click guard before calling
 * loadHistoryActionLoginFromNa, whose own callback validates the account on success or shows a
 * failure toast. Each outcome logs a statistics event. Only the first list element is read, so an
 * empty list would throw IndexOutOfBoundsException at get(0).
 */
package com.baidu.tzeditor.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.dumate.DuMateApplication;
import com.baidu.dumate.R;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.inner.LoginHistoryCallback;
import com.baidu.sapi2.common.LoginHistoryModel;
import com.baidu.tzeditor.base.utils.ToastUtils;
import com.baidu.tzeditor.base.utils.StatisticsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

    class LoginBottomSheetManager$3 extends LoginHistoryCallback {

        /**
         * Does nothing unless the agreement check passes and ClickGuard allows the click, so a
         * declined agreement or a rapid repeat tap starts no login. The login type is recorded as
         * history_logon before the request, which always uses list.get(0), the same entry shown in
         * the row.
         */
        private void loginWithHistory(List<LoginHistoryModel> list, View view) {
            if (LoginUtils.checkAgreement(null, LoginUtils.getRootView(null))) {
                if (click.ClickGuard.canClick()) {
                    LoginStatistics.logLoginClick(LoginUtils.getSource(null), "history_logon");
                    LoginUtils.setLoginType(null, "history_logon");
                    SapiAccountManager.getInstance().loadHistoryActionLoginFromNa((LoginHistoryModel)list.get(0), new LoginHistoryCallback() {
                        @Override
                        public void onLoginFailure() {
                            LoginUtils.onQuickLoginFailed(null);
                            ToastUtils.showShort(R.string.login_quick_login_fail_tips);
                            StatisticsUtils.log("red_wolf_lately_login:failure");
                        }

                        @Override
                        public void onLoginSuccess(SapiAccount account) {
                            // The returned account is validated with the account manager before
                            // the quick-login success is reported.
                            SapiAccountManager.getInstance().validate(account);
                            LoginUtils.onQuickLoginSuccess(null);
                            StatisticsUtils.log("red_wolf_lately_login:" + account.toString());
                        }
                    }); }
            }
        }

        @Override
        public void onFailure() {

            StatisticsUtils.log("red_wolf_lately:failure");
            throw null;
        }

        @Override
        public void onSuccess(List<LoginHistoryModel> list) {
            // Returns before any view is touched if the screen is already destroyed.
            if (LoginUtils.isDestroyed(null)) {
                return;
            }

            StatisticsUtils.log("red_wolf_login_lately:" + list.size());
            LoginUtils.getRootView(null).findViewById(R.id.rl_login_quick_lately).setVisibility(View.VISIBLE);
            ImageView avatarView = (ImageView)LoginUtils.getRootView(null).findViewById(R.id.image_login_quick_user_head);
            TextView nameView = (TextView)LoginUtils.getRootView(null).findViewById(R.id.login_quick_lately_name);
            nameView.setText(((LoginHistoryModel)list.get(0)).displayname);

            LoginUtils.getRootView(null).findViewById(R.id.login_quick_lately_tips);

            // The avatar loads through Glide into the row's image view, with frame(0L) as the
            // default option and a rounding transform applied last.
            RequestManager requestManager = Glide.with(LoginUtils.getContext(null));
            RequestOptions requestOptions = new RequestOptions();
            // 以当前时间作为签名，不使用缓存的头像
            requestManager.setDefaultRequestOptions(requestOptions.frame(0L)).load(((LoginHistoryModel)list.get(0)).portrait).signature(new imagekey.TimestampKey(System.currentTimeMillis())).transform(new imagetransform.RoundTransform(DuMateApplication.getAppContext(), 30)).into(avatarView);
            // The listener captures this list, so a later onSuccess replaces it with that call's
            // first entry.
            LoginUtils.getRootView(null).findViewById(R.id.text_login_quick_lately_button).setOnClickListener(view -> this.loginWithHistory(list, view));
            // The null check skips the notification when no callback is registered; otherwise the
            // callback learns that the quick-login row is now shown.
            if (null != LoginUtils.getCallback(null)) {
                LoginUtils.getCallback(null).onQuickLoginShown();
            }
        }
    }
