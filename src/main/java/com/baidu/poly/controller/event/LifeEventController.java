/*
 * Singleton that follows the cashier page's lifecycle and keeps a pool of pending LifeEvents that
 * it replays once the page comes back to the foreground. A page is treated as "come back" when it
 * has stopped at least once, has resumed at least twice since onCreate, and is still resumed 500
 * ms after the resume. At that point each queued event is handled, and a CHECK_PAY_ORDER_RESULT
 * event triggers an order query whose outcome goes to the ChannelListView. The class also works
 * out the panel type from PayConfig, and it uses per-channel lists to decide whether a cancel-back
 * is intercepted.
 */
package com.baidu.poly.controller.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.poly.core.config.PayConfig;
import com.baidu.poly.core.countdown.CountdownManager;
import com.baidu.poly.core.status.PayStatusNotifier;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.util.HeaderBuilder;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.StatKeys;
import com.baidu.poly.util.param.PolyParam;
import com.baidu.poly.wallet.check.CheckOrderStatus;
import com.baidu.poly.wallet.check.OrderStatusCallback;
import com.baidu.poly.widget.ChannelListView;

import java.util.ArrayList;
import java.util.List;

public class LifeEventController implements ILifeEvent {

    public static final int PAY_PANEL_HALF = 1;
    public static final int PAY_PANEL_INNER = 2;
    public static final int PAY_PANEL_DIRECT = 3;

    /**
     * Created lazily by getEventPool; every add, remove, clear and dispatch goes through that
     * method, so no caller sees null.
     */
    private volatile List<LifeEvent> eventPool;
    private static volatile LifeEventController instance;
    /**
     * Counts resumes since the last onCreate; the first resume makes it 1, so dispatch needs a
     * second one.
     */
    private int resumeCount = 0;
    /**
     * Set by onStop and cleared only by onCreate, so after one stop every later resume can
     * dispatch.
     */
    private boolean stopped = false;
    private String currentEvent = "";
    /**
     * Bound to the main looper, so the delayed resume check runs on the UI thread.
     */
    private Handler handler;

    private LifeEventController() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static LifeEventController getInstance() {
        if (instance == null) {
            synchronized (LifeEventController.class) {
                if (instance == null) {
                    instance = new LifeEventController();
                }
            }
        }
        return instance;
    }

    @Override
    public void addEvent(LifeEvent event) {
        List<LifeEvent> eventPool = getEventPool();
        eventPool.add(event);
    }

    @Override
    public void removeEvent(String action) {
        List<LifeEvent> eventPool = getEventPool();
        // Removes the first entry equal to a LifeEvent built from this action, so matching depends
        // on LifeEvent.equals.
        eventPool.remove(new LifeEvent(action));
    }

    @Override
    public void clearEvent() {
        List<LifeEvent> eventPool = getEventPool();
        eventPool.clear();
    }

    @Override
    public List<LifeEvent> getEventPool() {
        if (eventPool == null) {
            eventPool = new ArrayList<LifeEvent>();
        }
        return eventPool;
    }

    /**
     * 判断当前支付样式和支付方式是否支持自动签约
     */
    public int getAutoSignPanelType(PolyParam polyParam) {
        // Returns 0 only when panelType is "NONE" and a channel was chosen. For example, panelType
        // "NONE" with chosenChannel "X" gives 0, while "HALF", missing params or an empty channel
        // give PAY_PANEL_HALF (1).
        if (polyParam != null && polyParam.getUserParams() != null) {
            Bundle bundle = polyParam.getUserParams();
            String panelType = bundle.getString("panelType", "");
            String chosenChannel = bundle.getString("chosenChannel", "");
            if (TextUtils.equals(panelType, "NONE") && !TextUtils.isEmpty(chosenChannel)) {
                return 0;
            }
        }
        return LifeEventController.PAY_PANEL_HALF;
    }



    @Override
    public void onCreate() {
        // Resetting here starts each page instance with a fresh count and stop flag.
        resumeCount = 0;
        stopped = false;
        setCurrentEvent("ON_CREATE");
    }

    @Override
    public void onStart() {
        setCurrentEvent("ON_START");
    }

    @Override
    public void onResume(final ChannelListView pageView) {
        setCurrentEvent("ON_RESUME");
        // The check inside the Runnable reads currentEvent 500 ms later. If onPause ran in the
        // meantime, the state is no longer ON_RESUME and nothing is dispatched.
        resumeCount++;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals("ON_RESUME", currentEvent) && resumeCount >= 2 && stopped) {
                        dispatchPendingEvents(pageView);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        setCurrentEvent("ON_PAUSE");
    }

    @Override
    public void onStop() {
        stopped = true;
        setCurrentEvent("ON_STOP");
    }

    @Override
    public void onDestroy() {
        setCurrentEvent("ON_DESTROY");
    }

    private void dispatchPendingEvents(ChannelListView pageView) {
        List<LifeEvent> eventPool = getEventPool();
        for (LifeEvent lifeEvent : eventPool) {
            handleLifeEvent(lifeEvent, pageView);
        }
        // Clearing after the loop makes each queued event run once per dispatch. handleLifeEvent
        // does not touch the pool, so iterating and then clearing is safe.
        eventPool.clear();
    }


    /**
     * 处理event事件
     */
    public static void handleLifeEvent(LifeEvent event, final ChannelListView pageView) {
        if (event != null && !TextUtils.isEmpty(event.getAction()) && pageView != null) {
            String action = event.getAction();
            // The loading view is shown for any non-empty action before the action is checked.
            pageView.showLoading("支付结果查询中");
            if ("CHECK_PAY_ORDER_RESULT".equals(action)) {
                //上报
                StatisticsUtil.report(new StatisticsEvent("13")
                        .put("payChannel", CountdownManager.getInstance().getPayChannel())
                        .put(StatKeys.PANEL_TYPE, PAY_PANEL_DIRECT)
                        .put(StatKeys.CHANNEL, getInstance().getCh())
                        .put(StatKeys.IS_HALF, getInstance().isHalfPay() ? 1 : 0));
                CheckOrderStatus.queryPayResult(new OrderStatusCallback() {
                    @Override
                    public void onSuccess() {
                        //支付成功
                        pageView.hideLoading();
                        pageView.onPayResult(0, "支付成功:query order success", "0", "", null, CountdownManager.getInstance().getPayChannel());
                    }

                    @Override
                    public void onFail(String errCode) {
                        boolean isHalf = LifeEventController.getInstance().isHalfPay();
                        pageView.hideLoading();
                        // On a half panel a failed query shows a retry-style view. Other panels
                        // finish with result code 3 and the current pay channel.
                        if (isHalf) {
                            pageView.showQueryFailView();
                        } else {
                            pageView.onPayResult(3, "支付失败:query order fail", "0", "", null, CountdownManager.getInstance().getPayChannel());
                        }
                    }
                });
            }
        }
    }

    public String getCh() {
        String ch = "unknown";
        // Maps panel type to a channel label. For example, PayConfig panelType "NONE" with payType
        // "DIRECTPAY" gives type 3, which gives "directcashiersdk".
        int type = LifeEventController.getInstance().getPayPanelType();
        if (PAY_PANEL_HALF == type) {
            ch = "cashiersdk";
        } else if (PAY_PANEL_INNER == type) {
            ch = "innercashiersdk";
        } else if (PAY_PANEL_DIRECT == type) {
            ch = "directcashiersdk";
        }
        return ch;

    }

    private void setCurrentEvent(String event) {
        Logger.info("LifeEventController#setCurrentActivityEvent:" + event);
        currentEvent = event;
    }

    public boolean isHalfPay() {
        return getPayPanelType() == PAY_PANEL_HALF;
    }

    public int getPayPanelType() {
        return getPayPanelType(PayConfig.getInstance().getPanelType(), PayConfig.getInstance().getPayType());
    }


    public int getPayPanelType(String resultPanelType, String payType) {
        // Any value other than "HALF" or "NONE", including null, falls back to PAY_PANEL_HALF.
        // "NONE" splits on payType: "DIRECTPAY" gives 3, and anything else gives 2.
        if ("HALF".equals(resultPanelType)) {
            return PAY_PANEL_HALF;
        } else if ("NONE".equals(resultPanelType)) {
            if ("DIRECTPAY".equals(payType)) {
                return PAY_PANEL_DIRECT;
            } else {
                return PAY_PANEL_INNER;
            }
        } else {
            return PAY_PANEL_HALF;
        }
    }

    public boolean isInterceptCancelBack(int backType, String payChannel, String fuc) {
        // All four conditions must hold. For example, backType 2 with "BAIDU-QUICKPAY" on a half
        // panel with HeaderBuilder enabled gives true. With "BAIDU-BOC-DRMB-WISE", the second list
        // excludes it, so the result is false.
        boolean isIntercept = 2 == backType && isCanSupportErrorClose(payChannel, fuc) && isHalfPay() && canInterceptCancel(payChannel, fuc);
        return isIntercept;

    }

    /**
     * 触发查询订单
     */
    public void checkPayStatus(String payChannel, int backType) {
        // Only this channel with backType 0 starts a query. A successful query does nothing, and a
        // failed one sends status 30100.
        if ("BAIDU-BOC-DRMB-WISE".equals(payChannel)) {
            if (backType == 0) {
                CheckOrderStatus.queryOrderStatus(new OrderStatusCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(String errNo) {
                        PayStatusNotifier.sendStatus(30100);
                    }
                });
            }
        }

    }

    /**
     * When the flag is set, channels in this list do not intercept the cancel button.
     */
    private boolean canInterceptCancel(String payChannel, String fuc) {
        // The two ZHIMA channels join the list only for the two SCHEME values of fuc.
        List<String> errorCloseChannelList = new ArrayList<String>();
        errorCloseChannelList.add("BAIDU-SUPER-WECHAT-WISE");
        errorCloseChannelList.add("BAIDU-CHINAPAY-WECHAT");
        errorCloseChannelList.add("BAIDU-ECOMMERCE-WECHAT");
        errorCloseChannelList.add("BAIDU-BOC-DRMB-WISE");
        if ("SIGN_AND_PAY_SCHEME".equals(fuc) || "AGREEMENT_PAY_PRE_ORDER_CHECK_SCHEME".equals(fuc)) {
            errorCloseChannelList.add("BAIDU-ALIPAY-ZHIMA-WISE");
            errorCloseChannelList.add("BAIDU-ALIPAY-ZHIMA-DB-WISE");
        }
        // When HeaderBuilder is not enabled, the result is always true, so interception then
        // depends only on the other checks.
        if (HeaderBuilder.isEnabled()) {
            if (errorCloseChannelList.contains(payChannel)) {
                return false;
            }
            return true;
        }
        return true;
    }


    public boolean isCanSupportErrorClose(String payChannel, String fuc) {
        // The list is rebuilt on every call. Membership of payChannel decides the result, so a
        // null or unknown channel gives false.
        List<String> errorCloseChannelList = new ArrayList<String>();
        errorCloseChannelList.add("BAIDU-SUPER-WECHAT-WISE");
        errorCloseChannelList.add("BAIDU-CHINAPAY-WECHAT");
        errorCloseChannelList.add("BAIDU-ECOMMERCE-WECHAT");
        errorCloseChannelList.add("BAIDU-QUICKPAY");
        errorCloseChannelList.add("BAIDU-CHINAPAY-B2C");
        errorCloseChannelList.add("BAIDU-BOC-DRMB-WISE");
        if ("SIGN_AND_PAY_SCHEME".equals(fuc) || "AGREEMENT_PAY_PRE_ORDER_CHECK_SCHEME".equals(fuc)) {
            errorCloseChannelList.add("BAIDU-ALIPAY-ZHIMA-WISE");
            errorCloseChannelList.add("BAIDU-ALIPAY-ZHIMA-DB-WISE");
        }
        // When HeaderBuilder is not enabled, the Alipay, Baifubao and SDK-variant ZHIMA channels
        // also qualify.
        if (!HeaderBuilder.isEnabled()) {
            errorCloseChannelList.add("BAIDU-ALIPAY-WISE");
            errorCloseChannelList.add("BAIDU-ALIPAY-WISE-HUABEI-PAY");
            errorCloseChannelList.add("BAIDU-ALIPAY-WISE-HUABEI-INSTALLMENT");
            if ("SIGN_AND_PAY_SDK".equals(fuc) || "AGREEMENT_PAY_PRE_ORDER_CHECK_SDK".equals(fuc)) {
                errorCloseChannelList.add("BAIDU-ALIPAY-ZHIMA-WISE");
                errorCloseChannelList.add("BAIDU-ALIPAY-ZHIMA-DB-WISE");
            }
            errorCloseChannelList.add("BAIDU-BAIFUBAO-WISE");
        }
        if (errorCloseChannelList.contains(payChannel)) {
            return true;
        }
        return false;
    }

}
