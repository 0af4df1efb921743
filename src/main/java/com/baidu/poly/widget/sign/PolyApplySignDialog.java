/*
 * A bottom dialog that enables password-free signing for payment. start() packs the pay
 * parameters, auth channel and task id into an Intent, fires the apply-sign request and shows the
 * dialog with a loading toast. A reply carrying signInfo, signLogicType and payChannel reveals the
 * sign view; its button either runs the Alipay authorisation through the channel
 * ("SING_TO_CHANNLE") or polls the server for the sign result under a 5-second timeout. The
 * volatile finished flag lets only the first of a poll callback or the timeout act. Every outcome
 * except an argument failure ends in finishWithError(), which records statistics, dispatches the
 * result and dismisses the dialog.
 */
package com.baidu.poly.widget.sign;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.poly.R;
import com.baidu.poly.core.result.PayResultDispatcher;
import com.baidu.poly.http.api.NopApi;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.util.InstallUtils;
import com.baidu.poly.util.param.PolyParam;
import com.baidu.poly.wallet.paychannel.IChannelAuth;
import com.baidu.poly.widget.toast.LoadingToast;
import com.baidu.poly.widget.toast.LoadingToastHelper;
import com.baidu.poly.widget.toast.ToastUtil;

import org.json.JSONObject;

public class PolyApplySignDialog extends Dialog {

    private ApplySignView signView;
    private ApplySignSuccessView successView;
    private RelativeLayout contentView;
    private Activity activity;
    /**
     * Used only as an argument carrier between start() and parseArguments(); it is never launched.
     */
    private Intent intent;// 主的启动参数
    private IChannelAuth authChannel;// 支付通道,用来进行签约授权
    /**
     * The launching activity's task, brought back to front after the external authorisation
     * returns; -1 if the extra was missing.
     */
    private int taskId;
    private Handler handler;
    private String payChannel;
    private String signInfo;
    private String successTip;
    private String signLogicType;
    private PolyParam payParam;
    /**
     * Shared between network callbacks and the main-thread timeout handler; whichever sets it
     * first decides the outcome and the other path does nothing.
     */
    private volatile boolean finished = false;
    private LoadingToast toastView;

    public PolyApplySignDialog(Context context) {
        super(context, R.style.CashierSDK_CommonDialog);
        initView();
    }

    private Intent getIntent() {
        return intent;
    }

    private void dismissToast() {
        LoadingToastHelper.dismiss(toastView);
    }

    private void initView() {
        setContentView(R.layout.poly_activity_apply_sign_ability);
        initContentView();
        // The user can only leave through the close icon or a result, not by tapping outside.
        setCanceledOnTouchOutside(false);
    }

    private void initContentView() {
        contentView = findViewById(R.id.poly_content_view);
    }

    /**
     * Exceptions from the system service are caught and printed, so failing to reorder tasks never
     * blocks result handling.
     */
    private void bringTaskToFront() {
        try {
            ActivityManager am = (ActivityManager) (getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE));
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMask() {

        View mask = findViewById(R.id.poly_bg);
        mask.setAlpha(0.65f);
        mask.setVisibility(View.VISIBLE);
    }

    /**
     * The toast is kept in toastView so dismissToast() can remove exactly this one when the
     * request returns.
     */
    private void showToast() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        toastView = LoadingToastHelper.show(contentView, params, "", -1);
    }

    private void startAliAuth() {
        // Without Alipay installed the button is reset so the user can retry or close, and no auth
        // call is made.
        if (!InstallUtils.isAliPayInstalled(getContext())) {
            // 弹toast
            ToastUtil.showSimple(getContext(), "");
            getSignView().resetButton();
            return;
        }
        authChannel.aLiAuth(activity, signInfo, new com.baidu.poly.http.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d("PolySign", getClass().getSimpleName() + "");
                // A result arriving after the dialog was dismissed is ignored.
                if (isDialogShowing()) {
                    bringTaskToFront();
                    handleSignResult(jsonObject);
                    Log.d("PolySign", getClass().getSimpleName() + ":onSuccess");
                }
            }
        });
    }

    /**
     * Each call clears finished and replaces any pending timeout message, so repeated taps don't
     * stack timers. If the server answers within 5000 ms the callback wins; otherwise the handler
     * reports a timeout with code 1001.
     */
    private void querySignStatus() {
        setFinished(false);
        Bundle bundle = new Bundle();
        bundle.putString("signInfo", signInfo);
        getHandler().removeMessages(1);
        getHandler().sendEmptyMessageDelayed(1, 5 * 1000);
        NopApi.getInstance().querySignResult(bundle, new com.baidu.poly.http.Callback<Integer>() {
            @Override
            public void onError(Throwable error, int errorNo, String msg) {
                // Once the timeout has fired, a late error is ignored.
                if (!isFinished()) {
                    setFinished(true);
                    getHandler().removeCallbacksAndMessages(1);
                    ToastUtil.showSimple(getContext(), "开通失败,请重试");
                    getSignView().resetButton();
                    return;
                }

            }

            @Override
            public void onSuccess(Integer responseBody) {
                if (!isFinished()) {
                    getHandler().removeCallbacksAndMessages(1);
                    setFinished(true);
                    ToastUtil.showSimple(getContext(), "");
                    getSignView().setVisibility(View.GONE);
                    // Success is reported through finishWithError() with status 0.
                    finishWithError(0, 0, "  sign success server");
                }
            }
        });
    }

    private void requestApplySign() {
        // On failure parseArguments() has already dispatched the error and closed the dialog.
        if (!parseArguments()) { // 参数错误
            return;
        }
        showToast();
        NopApi.getInstance().applySign(payParam, new com.baidu.poly.http.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                dismissToast();
                // All three fields are required; if any is missing or empty the flow ends with
                // error 1000 and no sign view is shown.
                if (data != null && !TextUtils.isEmpty(data.optString("signInfo"))
                        && !TextUtils.isEmpty(data.optString("signLogicType")) && !TextUtils.isEmpty(data.optString("payChannel"))) {
                    payChannel = data.optString("payChannel");
                    signInfo = data.optString("signInfo");
                    signLogicType = data.optString("signLogicType");
                    showSignView(data);
                } else {
                    finishWithError(1, 1000, "server param less ");
                }
            }

            @Override
            public void onError(Throwable error, String msg) {
                // 关闭loading 出错
                dismissToast();
                finishWithError(1, 1000, "server apply sign error,msg:"
                        + msg);
            }
        });

    }

    /**
     * Created lazily on the main looper so the timeout runs on the UI thread; message what 1 is
     * the query timeout scheduled by querySignStatus().
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null && !isFinished()) {
                        if (1 == msg.what) {
                            setFinished(true);
                            ToastUtil.showSimple(getContext(), "网络不给力，请稍后查看结果");
                            finishWithError(1, 1001, " sign fail over time");
                        }
                    }
                }

            };
        }
        return handler;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void show() {
        try {
            // Full width, content height, anchored to the bottom of the screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            StatisticsUtil.onEvent(new StatisticsEvent("200").
                    put("type", 1));
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private boolean isDialogShowing() {
        return isShowing();
    }

    /**
     * Only the auth channel is checked: payParam may come back null, and taskId defaults to -1.
     */
    private boolean parseArguments() {
        Intent intent = getIntent();

        payParam = intent.getParcelableExtra("key_bundle");
        authChannel = (IChannelAuth) intent.getSerializableExtra("key_auth_channel");
        taskId = intent.getIntExtra("key_task_id", -1);
        if (authChannel != null) {
            return true;
        }
        // Dispatches the failure directly, without the statistics events finishWithError()
        // records.
        PayResultDispatcher.getInstance().dispatch(1, 1000, "channel auth == null", null);
        closeDialog();
        return false;
    }

    public static void start(Activity activity, PolyParam payParam, IChannelAuth authChannel) {
        PolyApplySignDialog dialog = new PolyApplySignDialog(activity);
        Intent intent = new Intent();
        intent.putExtra("key_bundle", payParam);
        intent.putExtra("key_auth_channel", authChannel);
        intent.putExtra("key_task_id", activity.getTaskId());
        dialog.setIntent(intent);
        dialog.setActivity(activity);
        // The request is issued before show(), so the loading toast appears inside the dialog as
        // soon as it opens.
        dialog.requestApplySign();// 直接就网络请求,如果返回成功了就显示, 显示出错就失败
        dialog.show();
    }

    private void showSignView(JSONObject data) {
        showMask();
        signView = findViewById(R.id.poly_apply_sign_view);
        // A missing signPromptData is treated as empty, so every text falls back to "", which
        // setTitle() and setDetail() ignore, keeping the layout defaults.
        if (data != null) {
            JSONObject signPromptData = data.optJSONObject("signPromptData");
            if (signPromptData == null) {
                signPromptData = new JSONObject();
            }
            String color = signPromptData.optString("guideSignColor", "");
            String title = signPromptData.optString("guideSignTitleTxt", "");
            String detail = signPromptData.optString("guideSignTxt", "");
            // Stored for getSuccessView(), which applies it only on its first call.
            successTip = signPromptData.optString("signSuccessTxt", "");
            signView.setTitle(title);
            signView.setDetail(detail, color);
        }
        signView.setVisibility(View.VISIBLE);
        signView.getCloseView().setOnClickListener(cancelListener);
        // The case-insensitive match on "SING_TO_CHANNLE" selects the Alipay authorisation; any
        // other logic type polls the server for the sign status instead.
        signView.getProgressBtn().setOnClickListener("SING_TO_CHANNLE".equalsIgnoreCase(signLogicType) ? agreeListener : disagreeListener);// 同意协议后去签约
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also used for success: status 0 records event 202 and anything else records 203. It then
     * flushes the pay statistics, dispatches the result and closes the dialog.
     */
    private void finishWithError(int status, int errorCode, String msg) {
        if (status == 0) {
            StatisticsUtil.onEvent(new StatisticsEvent("202").
                    put("type", 1));
        } else {
            StatisticsUtil.onEvent(new StatisticsEvent("203").
                    put("type", 1));
        }
        StatisticsUtil.flush("TYPE_PAY");
        PayResultDispatcher.getInstance().dispatch(status, errorCode, msg, null);
        closeDialog();
    }

    private void handleSignResult(JSONObject data) {
        // The UI changes are posted to the sign view so they run on its thread. Code "10000" swaps
        // in the success view, whose button finishes with status 0. Code "60001" ends as a user
        // cancel. Any other code resets the button for another try.
        if (data != null && TextUtils.equals(data.optString("code"), "10000")) {
            // 签约成功
            getSignView().post(new Runnable() {
                @Override
                public void run() {
                    getSignView().setVisibility(View.GONE);
                    getSuccessView().setVisibility(View.VISIBLE);
                }
            });
        } else if (data != null && TextUtils.equals(data.optString("code"), "60001")) {
            getSignView().post(new Runnable() {
                @Override
                public void run() {
                    getSignView().setVisibility(View.GONE);
                    finishWithError(1, 1000, "user cancel");
                }
            });
            ToastUtil.showSimple(getContext(), "");
        } else {
            getSignView().post(new Runnable() {
                @Override
                public void run() {
                    getSignView().resetButton();
                }
            });
            ToastUtil.showSimple(getContext(), "");
        }
    }

    /**
     * The close icon ends the flow as a user cancel with error 1000.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithError(1, 1000, "user cancel");

        }
    };

    View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsUtil.onEvent(new StatisticsEvent("201").
                    put("type", 1));
            // 按钮隐藏按钮转圈loading.
            getSignView().setLoading(true);
            startAliAuth();
        }
    };

    /**
     * Despite its name, this handler runs the server status poll used for logic types other than
     * "SING_TO_CHANNLE".
     */
    View.OnClickListener disagreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsUtil.onEvent(new StatisticsEvent("201").
                    put("type", 1));
            getSignView().setLoading(false);
            querySignStatus();
        }
    };
    View.OnClickListener successListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithError(0, 0, "  sign success ali");
        }
    };

    /**
     * Looked up and wired only once, so the tip text is whatever successTip held on the first
     * call; showSignView() sets it before any sign result can arrive.
     */
    public ApplySignSuccessView getSuccessView() {
        if (successView == null) {
            successView = findViewById(R.id.poly_apply_sign_success_view);
            successView.setTipText(successTip);
            successView.getSureBtn().setOnClickListener(successListener);
        }
        return successView;
    }

    /**
     * Lazy lookup, so callbacks can reach the sign view even before showSignView() assigns it.
     */
    public ApplySignView getSignView() {
        if (signView == null) {
            signView = findViewById(R.id.poly_apply_sign_view);
        }
        return signView;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
