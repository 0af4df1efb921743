/*
 * Shows a bottom panel of sign channels fetched from the server, lets the user pick one, requests
 * an auto-sign for it and, when the server asks for it, launches Alipay authorization. The result
 * is reported through PayResultDispatcher, and then the hosting Activity is finished. The path
 * runs loadChannelList to requestChannelList, then renderChannels, restoreSignButton and
 * updateHeight. A sign button click runs requestAutoSign, then launchAliPay, then
 * handleAliPayResult, which ends in finishWithCode or handleSignFailure. If Alipay never calls
 * back, onRestart sees the still-set aliPayErrorClose flag and asks the server for the order
 * status instead. The host context must be an Activity (a PolyAutoSignActivity for popups), and
 * setChannelAuth and setTaskId must be called before a sign can reach Alipay.
 */
package com.baidu.poly.widget.autosign;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.controller.event.LifeEventController;
import com.baidu.poly.dialog.AbandonDialogHelper;
import com.baidu.poly.dialog.PayCallback;
import com.baidu.poly.core.error.ChannelListException;
import com.baidu.poly.core.error.ErrorInfo;
import com.baidu.poly.core.result.PayResultDispatcher;
import com.baidu.poly.http.Callback;
import com.baidu.poly.http.api.NopApi;
import com.baidu.poly.statistics.PageStatistics;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.util.DimenUtil;
import com.baidu.poly.util.InstallUtils;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.param.PolyParam;
import com.baidu.poly.wallet.check.CheckOrderStatus;
import com.baidu.poly.wallet.check.OrderStatusCallback;
import com.baidu.poly.wallet.paychannel.IChannelAuth;
import com.baidu.poly.widget.PolyFrameLayout;
import com.baidu.poly.widget.PopupDialog;
import com.baidu.poly.widget.ProgressButton;
import com.baidu.poly.widget.activity.PolyAutoSignActivity;
import com.baidu.poly.widget.duvip.RunTextView;
import com.baidu.poly.widget.toast.LoadingToast;
import com.baidu.poly.widget.toast.LoadingToastHelper;
import com.baidu.poly.widget.toast.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可以响应自动勾选功能页
 * 分为正常和支付宝后返回状态
 */
public class AutoSignChannelListView extends FrameLayout implements View.OnClickListener {
    /**
     * Runs the Alipay authorization; launchAliPay calls it without a null check, so it has to be
     * set before any sign reaches Alipay.
     */
    private IChannelAuth channelAuth;
    private Animation showAnimation;
    private Animation hideAnimation;
    private RelativeLayout popView;
    private TextView titleText;
    private View bgView;
    private PolyFrameLayout board;
    private ProgressButton signButton;
    private SignLoadingView loadingView;
    private LoadingToast toast;
    private LinearLayout channelListView;
    private PolyParam polyParam;
    /**
     * Channels from the last successful list request; the entry with state 1 is the selection. It
     * stays null until a list loads, and requestChannelList's error handler uses that to ignore
     * errors once a list is on screen.
     */
    private SignChannel[] channels;
    private PopupDialog popupWindow;
    /**
     * Task id handed to moveTaskToFront once Alipay returns its result.
     */
    private int taskId; //用于将任务移回前台
    private LinearLayout midContent;
    private String titlePrompt = "";
    private RelativeLayout priceLayout;
    private RunTextView priceText;
    private String buttonPrompt = "";
    private String panelType;
    private FrameLayout tipContent;
    private TextView tipText;
    private AbandonDialogHelper abandonCouponDialogController;

    /**
     * True from the moment Alipay is launched until its callback arrives; onRestart reads it after
     * a delay to detect a missing callback, and volatile makes the callback's write visible to
     * that check.
     */
    private volatile boolean aliPayErrorClose = false;

    public AutoSignChannelListView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        LayoutInflater.from(getContext()).inflate(R.layout.poly_view_auto_sign_channel_list, this);
        popView = findViewById(R.id.poly_channel_pop_view);
        titleText = findViewById(R.id.poly_sign_title_text);
        board = (PolyFrameLayout) findViewById(R.id.poly_channel_board);
        loadingView = (SignLoadingView) findViewById(R.id.poly_sign_loading);
        bgView = findViewById(R.id.poly_sign_bg_view);
        channelListView = findViewById(R.id.channel_list_view);
        signButton = (ProgressButton) findViewById(R.id.poly_sign_button);
        midContent = (LinearLayout) findViewById(R.id.poly_sign_mid_content);
        priceLayout = (RelativeLayout) findViewById(R.id.poly_sign_price_layout);
        priceText = findViewById(R.id.poly_sign_price_text);
        tipContent = findViewById(R.id.poly_sign_tip_content);
        tipText = findViewById(R.id.poly_sing_tip_text);
        signButton.setOnClickListener(this);
        View closeButton = findViewById(R.id.poly_sign_close_button);
        closeButton.setOnClickListener(this);
    }


    /**
     * Fixed dp sizes give the target height: title plus description always, plus the button area
     * if the price is shown, the tip if visible, and 52dp per channel. The result is clamped to at
     * most four channel rows with every section and at least one row, then animated from
     * title+description+157dp over 100ms. Example: two channels with price and tip hidden give
     * 44+50+104=198dp, inside the 146..445dp range, so the board shrinks from 251dp to 198dp.
     */
    private void updateHeight() {
        final int titleHeight = DimenUtil.dp2px(getContext(), 44);
        final int buttonHeight = DimenUtil.dp2px(getContext(), 97);
        final int tipHeight = DimenUtil.dp2px(getContext(), 46);
        final int describeHeight = DimenUtil.dp2px(getContext(), 50);
        final int minItemHeight = DimenUtil.dp2px(getContext(), 52);
        final int normalMinHeight = DimenUtil.dp2px(getContext(), 157);

        final int realMin = titleHeight + describeHeight;

        int height = titleHeight + describeHeight;

        if (priceLayout != null && priceLayout.getVisibility() == VISIBLE) {
            height += buttonHeight;
        }

        if (tipContent != null && tipContent.getVisibility() == VISIBLE) {
            height += tipHeight;
        }


        // Reads the field once so the loop counts a single array.
        final SignChannel[] channels = this.channels;
        if (channels != null && channels.length > 0) {
            for (SignChannel channel : channels) {
                height += minItemHeight;
            }
        }

        final int targetHeight = height;
        final int tempMaxHeight = (titleHeight + buttonHeight + tipHeight + describeHeight + minItemHeight * 4);
        // The inner min caps the height at four channel rows; the outer max keeps room for at
        // least one row even when no channels loaded.
        final int maxHeight = Math.max(Math.min(targetHeight, tempMaxHeight), realMin + minItemHeight);
        final int originHeight = realMin + normalMinHeight;

        ValueAnimator animator = ValueAnimator.ofInt(originHeight, maxHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 得到当前的值
                int currentValue = (Integer) animation.getAnimatedValue();
                // The layout params are changed in place, so requestLayout is needed for each
                // animated value to take effect.
                board.getLayoutParams().height = currentValue;
                // 设置刷新
                board.requestLayout();
            }
        });
        // 设置动画时间
        animator.setDuration(100);
        // 添加插值器
        animator.setInterpolator(new AccelerateInterpolator());
        // 开启动画
        animator.start();

    }

    public void setAliPayErrorClose(boolean aliPayErrorClose) {
        this.aliPayErrorClose = aliPayErrorClose;
    }

    public boolean isAliPayErrorClose() {
        return aliPayErrorClose;
    }

    /**
     * Any value other than "NONE", including null, counts as set; a set panel type makes failures
     * re-enable the button instead of closing.
     */
    private boolean isPanelTypeSet() {
        return !"NONE".equals(panelType);
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public void setChannelAuth(IChannelAuth channelAuth) {
        this.channelAuth = channelAuth;
    }

    public PolyParam getPolyParam() {
        return polyParam;
    }

    public void setPolyParam(PolyParam polyParam) {
        this.polyParam = polyParam;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * 加载通道列表
     */
    public void loadChannelList(PolyParam polyParam) {
        // requestChannelList reads the params through getPolyParam, so they must be stored first.
        this.setPolyParam(polyParam);
        requestChannelList();
    }

    @Override
    public void onClick(View v) {
        // Sign path: report the click, cover the board with a loading toast, spin the button and
        // request with the selected channel id. With nothing selected the id stays empty, which
        // later fails the Alipay channel check in requestAutoSign.
        if (R.id.poly_sign_button == v.getId()) {
            StatisticsUtil.report(new StatisticsEvent("201")
                    .put("type", 2)
                    .put("panelType", LifeEventController.getInstance().getAutoSignPanelType(polyParam)));
            PageStatistics.recordEvent("3");
            SignChannel selectedItem = getSelectEntity();
            String channelId = "";
            if (selectedItem != null) {
                channelId = selectedItem.getChannelId();
            }
            showToast("", board);
            startSignLoading();
            requestAutoSign(channelId);
        } else if (R.id.poly_sign_close_button == v.getId()) {
            // When the abandon dialog is configured, only confirming it closes (status 2, code
            // 30001) and cancelling keeps the panel open; otherwise the panel closes at once with
            // code 30002.
            if (getStayDialogController().isShowDialog()) {
                getStayDialogController().show(getContext(), new PayCallback() {
                    @Override
                    public void onConfirm() {
                        finishSign(2, 30001, "");
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else {
                finishSign(2, 30002, "");
            }
        }
    }


    /**
     * Returns the first channel in state 1, or null when the list is missing, empty or has no
     * selection. After any item click exactly one channel has state 1; before that it depends on
     * the server data.
     */
    public SignChannel getSelectEntity() {
        final SignChannel[] channels = this.channels;
        if (channels == null || channels.length == 0) {
            return null;
        }

        for (SignChannel entity : channels) {
            if (entity.getState() == 1) {
                return entity;
            }
        }
        return null;
    }


    /**
     * 以状态0结束签约流程
     */
    private void finishWithCode(int errNo, String msg) {
        // Status 0 is the success status; finishSign reports event 202 for it.
        finishSign(0, errNo, msg);
    }


    /**
     * closeView needs 240ms to fade and remove the panel, so the Activity is finished after 480ms
     * to let that animation play first.
     */
    private void finishActivity() {
        closeView();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) getContext()).finish();
            }
        }, 480);

        StatisticsUtil.reportType("TYPE_AUTO_SIGN");
    }

    public void show() {
        playEnterAnimation();
    }

    /**
     * 只关闭自动勾选的View，不关闭外层的页面
     */
    public void closeView() {
        // The background fades first; the panel is removed once the 240ms fade ends.
        bgView.animate().alpha(0).setDuration(240).start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent check makes a second call harmless, because after removal getParent
                // is no longer a ViewGroup.
                if (getParent() instanceof ViewGroup) {
                    startAnimation(hideAnimation);
                    ((ViewGroup) getParent()).removeView(AutoSignChannelListView.this);
                }
            }
        }, 240);
    }

    /**
     * 启动支付宝的方法
     */
    private void launchAliPay(String signInfo) {
        // Without Alipay installed the attempt fails with code 20004, before the pending flag is
        // set, so onRestart will not query the order.
        if (!InstallUtils.isAliPayInstalled(getContext())) {
            ToastUtil.showSimple(getContext(), "");
            handleSignFailure(1, 20004, "not install ali pay");
            return;
        }
        // Set before leaving the app so onRestart can tell that no result came back; the success
        // callback clears it.
        setAliPayErrorClose(true);
        channelAuth.aLiAuth((Activity) getContext(), signInfo, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.d("AutoSignTag", result.toString());
                setAliPayErrorClose(false);
                // Alipay may leave this task in the background, so it is moved back before the
                // result is handled.
                bringTaskToFront();
                handleAliPayResult(result);
            }


        });
    }

    private void bringTaskToFront() {
        try {
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(getContext().ACTIVITY_SERVICE);
            // The flag value 1 equals ActivityManager.MOVE_TASK_WITH_HOME. Exceptions are only
            // printed, so a failed move does not stop the result handling.
            activityManager.moveTaskToFront(taskId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝返回之后的业务逻辑处理
     */
    private void handleAliPayResult(JSONObject result) {
        // Code "10000" finishes with success code 10001. "60001" is treated as a user cancel
        // (status 2, code 30003). Null or any other code fails with status 1, code 20005. Both
        // failure cases go through handleSignFailure.
        if (result == null || !TextUtils.equals(result.optString("code"), "10000")) {
            if (result == null || !TextUtils.equals(result.optString("code"), "60001")) {//用户取消
                handleSignFailure(1, 20005, "fail back from ali pay");
            } else {
                handleSignFailure(2, 30003, "cancel back from ali pay");
            }

        } else {
            //完成勾选并成功签约
            finishWithCode(10001, "");
        }

    }

    /**
     * The status and code are used only when the panel type is "NONE"; otherwise the panel stays
     * open with a re-enabled button, and no result is dispatched.
     */
    private void handleSignFailure(int signStatus, int errNo, String msg) {
        if (isPanelTypeSet()) {
            restoreSignButton();
        } else {
            finishSign(signStatus, errNo, msg);
        }
    }

    /**
     * 将签约按钮复原
     */
    private void restoreSignButton() {
        // Undoes the loading state set by playEnterAnimation and startSignLoading, and applies the
        // server's button text kept in buttonPrompt.
        loadingView.hide();
        signButton.reset();
        signButton.setText(buttonPrompt);
        signButton.setEnable(true);
        midContent.setVisibility(VISIBLE);
    }


    /**
     * The panel enters in a loading state: content hidden, button disabled and spinning. It stays
     * that way until the channel list succeeds and calls restoreSignButton; a failed list closes
     * the panel through showSignError instead.
     */
    private void playEnterAnimation() {
        midContent.setVisibility(GONE);
        loadingView.show();
        signButton.setEnable(false);
        popView.setVisibility(VISIBLE);
        popView.startAnimation(showAnimation);
        bgView.setVisibility(VISIBLE);
        bgView.setAlpha(0);
        bgView.animate().alpha(0.65f).setDuration(240).start();
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Event 200 is reported only when the slide-in animation ends.
                StatisticsUtil.report(new StatisticsEvent("200").put("type", 2));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startSignLoading();
    }


    /**
     * 请求自动勾选的接口，需要时拉起支付宝
     */
    private void requestAutoSign(final String payChannel) {
        // The chosen channel goes into the request's user params and is also checked against the
        // response below.
        getPolyParam().getUserParams().putString("payChannel", payChannel);
        NopApi.getInstance().requestAutoSign(getPolyParam(), new Callback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                PageStatistics.recordEvent("4");
                PageStatistics.recordPage("");
                Logger.d("AutoSignTag", result.toString());
                dismissToast();
                final String signLogicType = result.optString("signLogicType", "");
                final String signInfo = result.optString("signInfo", "");
                // Only the server logic type "SING_TO_CHANNLE" together with channel
                // "BAIDU-ALIPAY-WISE" goes on to Alipay. Every other combination fails with code
                // 20002, which only restores the button when a panel type is set.
                if ("SING_TO_CHANNLE".equals(signLogicType) && "BAIDU-ALIPAY-WISE".equals(payChannel)) {
                    launchAliPay(signInfo);
                } else {
                    handleSignFailure(1, 20002, "autoSign unsupported sign channel");
                }
            }

            @Override
            public void onError(Throwable e, int errNo, String msg) {
                PageStatistics.recordEvent("4");
                StatisticsUtil.report(new StatisticsEvent("1")
                        .put("errMsg", new ErrorInfo("autoSign error --> " + msg, e).toJson()));
                Logger.d("AutoSignTag", e.getMessage() + ",errNo:" + errNo + ",msg:" + msg);
                dismissToast();
                // Request errors end through showSignError and finishSign no matter the panel
                // type, unlike the success path.
                showSignError(20002, "errNo:" + errNo + ",msg:" + msg, msg);
            }
        });
    }

    private void requestChannelList() {
        NopApi.getInstance().requestChannelList(getPolyParam(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.d("AutoSignTag", "requestChannelList onSuccess result=" + result.toString());
                // buttonPrompt is kept here and only shown when restoreSignButton runs further
                // down.
                titlePrompt = result.optString("titlePrompt", "");
                titleText.setText(titlePrompt);
                buttonPrompt = result.optString("buttonPrompt", "");

                if (result.optBoolean("showAmountFlag", false)) {
                    priceLayout.setVisibility(VISIBLE);
                    priceText.setShowPrice(0);
                } else {
                    priceLayout.setVisibility(GONE);
                }

                JSONArray array = result.optJSONArray("signChannels");
                // A missing or empty array goes to this callback's own onError with errNo -1. That
                // shows an error only if no list was loaded earlier.
                if (array != null && array.length() > 0) {
                    SignChannel[] channels = new SignChannel[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject returns null for entries that are not objects, and that
                        // null is passed to the constructor.
                        channels[i] = new SignChannel(array.optJSONObject(i));
                    }
                    AutoSignChannelListView.this.channels = channels;
                    renderChannels();

                    String tip = result.optString("signPromptData", "");
                    if (!TextUtils.isEmpty(tip)) {
                        tipContent.setVisibility(VISIBLE);
                        tipText.setText(tip);
                    } else {
                        tipText.setVisibility(GONE);
                    }

                    JSONObject abandonConfig = result.optJSONObject("closeDialog");
                    // optJSONObject gives null when "closeDialog" is absent, and that null is
                    // passed to parseConfig.
                    getStayDialogController().parseConfig(abandonConfig);
                    restoreSignButton();
                    // Must run after the price and tip visibility are set above, because
                    // updateHeight measures from them.
                    updateHeight();
                    PageStatistics.recordPage("");
                    PageStatistics.flush();
                } else {
                    onError(new ChannelListException("channelList is null"), -1, "request channelList payChannels is null");
                    Logger.info("requestChannelList channelList is null");
                }
            }

            @Override
            public void onError(Throwable e, int errNo, String msg) {
                Logger.d("AutoSignTag", "requestChannelList:e:" + e.getMessage() + ",errNo:" + errNo + ",msg:" + msg);
                // Once a list is loaded, later errors are only logged and the panel stays open.
                if (channels != null) {
                    return;
                }
                StatisticsUtil.report(new StatisticsEvent("1")
                        .put("errMsg", new ErrorInfo("gatewaylist error --> " + msg, e).toJson()));
                showSignError(20001, "errNo:" + errNo + ",msg:" + msg, msg);
            }
        });
    }


    /**
     * Created lazily and shared, so the config parsed from the channel list is the one the close
     * button checks.
     */
    public AbandonDialogHelper getStayDialogController() {
        if (abandonCouponDialogController == null) {
            abandonCouponDialogController = new AbandonDialogHelper();
        }
        return abandonCouponDialogController;
    }

    /**
     * 启动自动勾选一个流程
     */
    public void startAutoSign(PolyParam polyParam, String payChannel) {
        // Skips the channel list: the toast covers the whole view and the sign request uses the
        // given channel, so the Alipay check compares this payChannel.
        setPolyParam(polyParam);
        showToast("", this);
        requestAutoSign(payChannel);
    }

    public void dismissToast() {
        LoadingToastHelper.dismiss(toast);
        toast = null;
    }

    /**
     * Meant to be called when the host Activity restarts. The 200ms delay gives a late Alipay
     * callback time to clear the flag; if it is still set, the order status is queried instead.
     */
    public void onRestart() {
        Logger.d("AutoSignTag", "onRestart");
        popView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAliPayErrorClose()) {
                    queryOrderStatus();
                }
            }
        }, 200);
    }

    /**
     * 主动查询订单状态
     */
    private void queryOrderStatus() {
        // Cleared first so a later onRestart does not start a second query.
        setAliPayErrorClose(false);
        showToast("", AutoSignChannelListView.this);
        CheckOrderStatus.queryStatus(getPolyParam(), new OrderStatusCallback() {
            @Override
            public void onSuccess() {
                dismissToast();
                // A confirmed order finishes with success code 100002, which differs from the
                // 10001 of the Alipay callback path.
                finishWithCode(100002, "");
            }

            @Override
            public void onError(String msg) {
                dismissToast();
                // A failed query uses code 20003 and, with a panel type set, only restores the
                // button.
                handleSignFailure(1, 20003, "query sign error");
            }
        });
    }


    /**
     * A non-empty popup message waits for the popup's confirm before finishing with status 1; an
     * empty one finishes at once.
     */
    private void showSignError(int code, String msg, String popupMsg) {
        if (!TextUtils.isEmpty(popupMsg)) {
            showPopup(popupMsg, new PopupDialog.PopupCallback() {
                @Override
                public void onConfirm() {
                    finishSign(1, code, msg);
                }
            });
        } else {
            finishSign(1, code, msg);
        }
    }

    private void finishSign(int status, int code, String msg) {
        // Status 0 reports event 202 and status 2 reports event 203; status 1 reports no event.
        // Every status is then dispatched and the Activity finished, in that order.
        if (status == 0) {
            StatisticsUtil.report(new StatisticsEvent("202")
                    .put("type", 2)
                    .put("panelType", LifeEventController.getInstance().getAutoSignPanelType(polyParam)));
        } else if (2 == status) {
            StatisticsUtil.report(new StatisticsEvent("203")
                    .put("type", 2)
                    .put("panelType", LifeEventController.getInstance().getAutoSignPanelType(polyParam)));
        }
        PayResultDispatcher.getInstance().dispatch(status, code, msg, null);
        finishActivity();
    }

    /**
     * Rebuilds every item view from channels. Clicking an unselected item gives it state 1 and all
     * others 0, then rebuilds; clicking the selected one does nothing. Example: states [1,0,0]
     * with the third item clicked become [0,0,1].
     */
    private void renderChannels() {
        final SignChannel[] channels = this.channels;
        if (channels != null && channels.length > 0) {
            channelListView.removeAllViews();
            // Iterates the field, which holds the same array as the local copy checked above.
            for (final SignChannel channel : this.channels) {
                ChannelItemView view = new ChannelItemView(getContext());
                view.bind(channel, new ChannelItemView.ItemClickListener() {
                    @Override
                    public void onItemClick(ChannelItemView target) {
                        if (channel.getState() == 1) {
                            return;
                        }

                        for (SignChannel item : AutoSignChannelListView.this.channels) {
                            item.setState(channel == item ? 1 : 0);
                        }

                        renderChannels();
                    }
                });
                channelListView.addView(view);
            }
        }
    }

    private void startSignLoading() {
        signButton.startLoading();
    }

    private void showPopup(String tips, PopupDialog.PopupCallback callback) {
        if (TextUtils.isEmpty(tips)) {
            // An empty message is replaced with the poly_error_tips string resource.
            tips = getResources().getString(R.string.poly_error_tips);
        }
        // The popup and its views are built only on the first call and reused afterwards.
        if (popupWindow == null) {
            View popupView = View.inflate(getContext(), R.layout.default_pop_window, null);
            TextView title = popupView.findViewById(R.id.pop_title);
            title.setText("");
            TextView button = popupView.findViewById(R.id.pop_button);
            TextView textView = popupView.findViewById(R.id.pop_tips);
            textView.setText(tips.trim());
            popupWindow = new PopupDialog(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        return;
                    }
                    popupWindow.dismiss();
                }
            });
            popupWindow.setCallback(callback);
        }
        // The host has to be a PolyAutoSignActivity or this cast throws. If the Activity is
        // finishing, the callback runs directly so the result is still dispatched.
        final Activity activity = (PolyAutoSignActivity) getContext();
        if (!activity.isFinishing()) {
            View parentView = activity.getWindow().getDecorView();
            popupWindow.showAt(parentView, 0, 0, 0);
        } else {
            callback.onConfirm();
        }
    }

    public void showToast(String hint, ViewGroup parent) {
        if (TextUtils.isEmpty(hint)) {
            hint = "";
        }

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;

        // Only the latest toast is kept in the field, and that is the one dismissToast removes.
        toast = LoadingToastHelper.show(parent, layoutParams, hint, -1L);
    }
}
