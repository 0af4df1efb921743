/*
 * Runs a sign-up flow for a pay capability. onCreate reads the pay parameters and channel auth
 * from the Intent, then asks the server for sign parameters while a loading toast shows, and then
 * shows a sign view. That view's button either launches an auth activity for the pay channel or
 * asks the server for the sign status. Final outcomes go through reportAndFinish, which sends a
 * code pair to PolyResultNotifier and closes the page. On the server path, a 5-second timeout
 * message and the finished flag let only the first of callback or timeout act; on the channel
 * path, waitingAliPayResult turns a return without a result into a failure.
 */
package com.baidu.poly.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.poly.R;
import com.baidu.poly.core.result.PolyResultNotifier;
import com.baidu.poly.http.Callback;
import com.baidu.poly.http.api.NopApi;
import com.baidu.poly.util.InstallUtils;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.param.PolyParam;
import com.baidu.poly.wallet.paychannel.IChannelAuth;
import com.baidu.poly.widget.AgreeNoPwdPayAuthActivity;
import com.baidu.poly.widget.sign.ApplySignSuccessView;
import com.baidu.poly.widget.sign.ApplySignView;
import com.baidu.poly.widget.toast.LoadingToast;
import com.baidu.poly.widget.toast.LoadingToastHelper;
import com.baidu.poly.widget.toast.ToastUtil;

import org.json.JSONObject;

public class PolyApplySignActivity extends Activity {

    /**
     * Request parameters from the "key_bundle" extra, sent unchanged with the apply-sign request.
     */
    private PolyParam polyParam;

    /**
     * Channel auth from the "key_auth_channel" extra; a missing value ends the flow in
     * readIntentParams, otherwise it is handed to the auth activity.
     */
    private IChannelAuth channelAuth;

    private RelativeLayout contentView;

    private LoadingToast loadingToast;

    private ApplySignView applySignView;

    private ApplySignSuccessView successView;

    /**
     * Assigned, together with signLogicType and payChannel, only from a response where all three
     * are non-empty; it is sent on both the channel and the server sign paths.
     */
    private String signInfo;

    /**
     * Chooses the button's path: "SING_TO_CHANNLE" in any letter case picks signToChannelListener,
     * any other value picks signToServerListener.
     */
    private String signLogicType;

    private String payChannel;

    /**
     * True from launching the auth activity with request code 2 until an OK result for it arrives;
     * onRestart reads it to detect a return without a result.
     */
    private volatile boolean waitingAliPayResult = false;

    /**
     * Settles one server query: whichever of success callback, error callback or timeout message
     * sees it false first sets it and acts, and the others then do nothing.
     */
    private volatile boolean finished = false;

    /**
     * Built lazily by getTimeoutHandler and dropped in onDestroy.
     */
    private Handler timeoutHandler;

    /**
     * Text from signPromptData "signSuccessTxt", passed to the auth activity and shown on the
     * success view; it stays null when the response has no signPromptData.
     */
    private String signSuccessTip;

    /**
     * Confirms the success view after signing through Alipay.
     */
    View.OnClickListener aliSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pair (0, 0) marks success; failures use errorCode 1 with a detail code.
            reportAndFinish(0, 0, "  sign success ali");
        }
    };

    /**
     * The user closed the sign view.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reportAndFinish(1, 1000, "user cancel");
        }
    };

    /**
     * Signs through the pay channel app.
     */
    View.OnClickListener signToChannelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button shows loading before leaving for the channel app; startAliPay resets it
            // again when the app is missing.
            getApplySignView().setLoading(true);
            startAliPay();
        }
    };

    /**
     * Signs through the server.
     */
    View.OnClickListener signToServerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getApplySignView().setLoading(false);
            querySignResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poly_activity_apply_sign_ability);
        // readIntentParams may already have called finish when channel auth is missing; isAlive is
        // then false, so no view is set up and no request is sent.
        readIntentParams();
        if (!isAlive()) {
            return;
        }
        initContentView();
        requestApplySign();
    }

    private void initContentView() {
        contentView = findViewById(R.id.poly_content_view);
        // The toast is attached to contentView, so the view must be looked up first.
        showLoadingToast();
    }

    /**
     * Shows the dimmed background.
     */
    private void showBackground() {
        View shadowView = findViewById(R.id.poly_bg);
        shadowView.setAlpha(0.65f);
        shadowView.setVisibility(View.VISIBLE);
    }

    private void showLoadingToast() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        loadingToast = LoadingToastHelper.show(contentView, layoutParams, "", -1L);
    }

    /**
     * Asks the server for the sign parameters.
     */
    private void requestApplySign() {
        NopApi.getInstance().applySign(polyParam, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The toast is dismissed in both callbacks before any branch, so it never stays
                // over the sign view or a closing page.
                hideLoadingToast();
                // Any one of the three keys missing or empty ends the flow with (1, 1000), and
                // none of the fields are assigned.
                if (response == null
                        || TextUtils.isEmpty(response.optString("signInfo"))
                        || TextUtils.isEmpty(response.optString("signLogicType"))
                        || TextUtils.isEmpty(response.optString("payChannel"))) {
                    reportAndFinish(1, 1000, "server param less ");

                } else {
                    payChannel = response.optString("payChannel");
                    signInfo = response.optString("signInfo");
                    signLogicType = response.optString("signLogicType");
                    showSignViewContent(response);
                }
            }

            @Override
            public void onError(Throwable throwable, String message) {
                hideLoadingToast();
                reportAndFinish(1, 1000, "server apply sign error,msg:" + message);
            }
        });
    }

    private void hideLoadingToast() {
        LoadingToastHelper.dismiss(loadingToast);
    }

    /**
     * Fills the sign view with the server's prompt data and shows it.
     *
     * @param response server response
     */
    private void showSignViewContent(JSONObject response) {
        showBackground();
        applySignView = findViewById(R.id.poly_apply_sign_view);
        // Prompt texts are optional: without "signPromptData" the view keeps its own title and
        // detail.
        if (response != null) {
            JSONObject signPromptData = response.optJSONObject("signPromptData");
            if (signPromptData != null) {
                String signColor = signPromptData.optString("guideSignColor", "");
                String signTitle = signPromptData.optString("guideSignTitleTxt", "");
                String signDescription = signPromptData.optString("guideSignTxt", "");
                signSuccessTip = signPromptData.optString("signSuccessTxt", "");
                applySignView.setTitle(signTitle);
                applySignView.setDetail(signDescription, signColor);
            }
        }
        applySignView.setVisibility(View.VISIBLE);
        applySignView.getCloseView().setOnClickListener(cancelListener);
        // For example, "sing_to_channle" still matches because case is ignored and picks the
        // channel path; an unknown or empty type falls to the server path.
        applySignView.getProgressBtn().setOnClickListener(
                "SING_TO_CHANNLE".equalsIgnoreCase(signLogicType) ? signToChannelListener : signToServerListener);
    }

    private void startAliPay() {
        // Without the Alipay app, a toast shows and the button is reset, so the user can retry or
        // close.
        if (!InstallUtils.isAliPayInstalled(this)) {
            ToastUtil.showSimple(this, "");
            getApplySignView().resetButton();
        } else {
            Intent intent = AgreeNoPwdPayAuthActivity.createIntent(this,
                    payChannel, signInfo, channelAuth, getTaskId(), signSuccessTip,
                    "SOURCE_SIGN_ABILITY");
            // Request code 2 must match the check in onActivityResult; the flag is raised only
            // after launch, so a missing app never leaves it set.
            startActivityForResult(intent, 2);
            setWaitingAliPayResult(true);
        }
    }

    /**
     * Signs on the server; a timeout message ends the wait after 5 seconds.
     */
    private void querySignResult() {
        // Clearing finished re-arms all three exits for this attempt, and removeMessages drops a
        // timeout left from an earlier attempt so it cannot end this one early.
        setFinished(false);
        Bundle bundle = new Bundle();
        bundle.putString("signInfo", signInfo);
        getTimeoutHandler().removeMessages(1);
        // Timeline: the query starts at t=0; if no callback comes by t=5000 ms, the handler sets
        // finished and ends the flow with (1, 1001); a later callback then sees finished and is
        // ignored.
        getTimeoutHandler().sendEmptyMessageDelayed(1, 5000L);
        NopApi.getInstance().querySignStatus(bundle, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // Success hides the sign view and ends the flow with (0, 0), unless the timeout
                // already ended it.
                if (!isFinished()) {
                    getTimeoutHandler().removeCallbacksAndMessages(1);
                    setFinished(true);
                    ToastUtil.showSimple(PolyApplySignActivity.this, "");
                    getApplySignView().setVisibility(View.GONE);
                    reportAndFinish(0, 0, "  sign success server");
                }
            }

            @Override
            public void onError(Throwable throwable, int errorCode, String errorMessage) {
                // An error does not close the page: the button is reset, so tapping it again calls
                // querySignResult for a fresh attempt.
                if (!isFinished()) {
                    setFinished(true);
                    getTimeoutHandler().removeCallbacksAndMessages(1);
                    ToastUtil.showSimple(PolyApplySignActivity.this, "\u5f00\u901a\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                    getApplySignView().resetButton();
                }
            }
        });
    }

    /**
     * Lazy lookup, so callers work even before showSignViewContent has stored the view.
     */
    public ApplySignView getApplySignView() {
        if (applySignView == null) {
            applySignView = findViewById(R.id.poly_apply_sign_view);
        }
        return applySignView;
    }

    public Handler getTimeoutHandler() {
        if (timeoutHandler == null) {
            // The main looper runs the timeout on the UI thread, where it shows a toast and
            // finishes the activity.
            timeoutHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null) {
                        return;
                    }
                    // A timeout that arrives after a callback already settled the query does
                    // nothing.
                    if (isFinished()) {
                        return;
                    }
                    // Only what 1 is handled, the one code querySignResult sends.
                    if (1 == msg.what) {
                        setFinished(true);
                        ToastUtil.showSimple(PolyApplySignActivity.this,
                                "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b\u7ed3\u679c");
                        reportAndFinish(1, 1001, " sign fail over time");
                    }
                }
            };
        }
        return timeoutHandler;
    }

    public boolean isWaitingAliPayResult() {
        return waitingAliPayResult;
    }

    public void setWaitingAliPayResult(boolean waitingAliPayResult) {
        this.waitingAliPayResult = waitingAliPayResult;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 2 clears the waiting flag; any other result code
        // leaves it set, so onRestart reports (1, 1002).
        if (2 == requestCode && RESULT_OK == resultCode) {
            Logger.info("PolySign:" + this.getClass().getSimpleName() + ":onActivityResult");
            setWaitingAliPayResult(false);
            handleAliPayResult(data);
        }
    }

    /**
     * Handles the result returned by the Alipay sign page.
     *
     * @param data result Intent
     */
    private void handleAliPayResult(Intent data) {
        if (data == null || !isAlive()) {
            return;
        }

        // A missing extra reads as -1 and falls into the generic failure branch.
        int result = data.getIntExtra("result_key_ali_sign_result", -1);

        // 0 swaps to the success view, and the user's confirm there reports success; 2 resets the
        // button with one toast, and any other value resets it with a failure toast.
        if (result == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getApplySignView().setVisibility(View.GONE);
                    getSuccessView().setVisibility(View.VISIBLE);
                }
            });
        } else if (2 == result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getApplySignView().resetButton();
                }
            });
            ToastUtil.showSimple(this, "");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getApplySignView().resetButton();
                }
            });
            ToastUtil.showSimple(this, "\u5f00\u901a\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    /**
     * The tip text and confirm listener are set only at the first lookup; a later change to
     * signSuccessTip does not reach an existing view.
     */
    public ApplySignSuccessView getSuccessView() {
        if (successView == null) {
            successView = findViewById(R.id.poly_apply_sign_success_view);
            successView.setTipText(signSuccessTip);
            successView.getSureBtn().setOnClickListener(aliSuccessListener);
        }
        return successView;
    }

    private boolean isAlive() {
        return !isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("PolySign:" + this.getClass().getSimpleName() + ":onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("PolySign:" + this.getClass().getSimpleName() + ":onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("PolySign", this.getClass().getSimpleName() + ":onRestart");
        // onActivityResult is delivered after onRestart, so the 200 ms delay lets an OK result
        // clear the flag first; if the flag is still set, the auth page came back without an OK
        // result and the flow ends with (1, 1002).
        getSuccessView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isWaitingAliPayResult()) {
                    reportAndFinish(1, 1002, "ali pay not result");
                }
            }
        }, 200L);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("PolySign:" + this.getClass().getSimpleName() + ":onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("PolySign:" + this.getClass().getSimpleName() + ":onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("PolySign:" + this.getClass().getSimpleName() + ":onDestroy");
        // A pending timeout is dropped so it cannot toast or report after the page is gone;
        // clearing the field makes a later getTimeoutHandler call build a new handler.
        getTimeoutHandler().removeMessages(1);
        timeoutHandler = null;
    }

    /**
     * Reports the sign result and closes the page.
     *
     * @param errorCode    result code
     * @param sdkErrorCode detail code
     * @param errTag       result message
     */
    private void reportAndFinish(
            int errorCode, int sdkErrorCode,
            String errTag) {
        PolyResultNotifier.getInstance().notifyResult(errorCode, sdkErrorCode, errTag, null);
        finish();
    }

    /**
     * Reads the pay parameters and the channel auth from the Intent.
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        polyParam = intent.getParcelableExtra("key_bundle");
        channelAuth = (IChannelAuth) intent.getSerializableExtra("key_auth_channel");
        // Only the channel auth is checked here; polyParam is not checked before the apply-sign
        // request.
        if (channelAuth == null) {
            reportAndFinish(1, 1000, "channel auth == null");
        }
    }

}
