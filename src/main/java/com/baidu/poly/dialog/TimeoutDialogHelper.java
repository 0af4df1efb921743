/*
 * Manages two payment dialogs driven by server settings: a two-button confirm dialog with abandon
 * and continue choices, and a single-button notice shown after an order times out. parseConfig
 * fills the fields once; buildTitleSpan then uses dialogType, colorText, colorStyle and the
 * optional CountdownTextProvider to colour part of the confirm title or swap its "x" for provider
 * text. Both confirm buttons cancel the dialog, report statistics event 221 with type 1 for
 * abandon or 2 for continue, the dialog type and, when available, the countdown's remaining time,
 * then call the PayCallback.
 */
package com.baidu.poly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.baidu.poly.core.countdown.CountdownManager;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.util.InstallUtils;
import com.baidu.poly.util.Logger;
import com.baidu.poly.widget.CommonDialog;

import org.json.JSONObject;

public class TimeoutDialogHelper {
    private boolean showDialog = false;
    /**
     * Starts true and is cleared by the first parseConfig call, so only the first config is
     * applied; a null config on that call still consumes it.
     */
    private volatile boolean configLoaded = true;
    private String titleText = "确定要放弃支付吗?";
    private String contentText = "";
    private CommonDialog paymentDialog;
    private CommonDialog countDownDialog;
    private String timeOutText = "很抱歉，订单已超时自动取消，请重新下单";
    private int dialogType = 0;  //2 是变色，4 是替换 x
    private String colorStyle = "";
    private String colorText = "";
    /**
     * Optional source of the text that replaces "x" and of the enabled flag; while it is null, no
     * replacement happens and remainTime is never reported.
     */
    private CountdownTextProvider appAbility;

    public void parseConfig(JSONObject config) {
        if (configLoaded) {
            configLoaded = false;
            if (config != null) {
                String showDialogStr = "is_show_dialog";
                showDialog = config.optInt(showDialogStr, 0) == 1;
                String dialogTxtStr = "dialog_txt";
                contentText = config.optString(dialogTxtStr, contentText);
                String dialogTitleStr = "dialog_title";
                titleText = config.optString(dialogTitleStr, titleText);
                timeOutText = config.optString("time_out_text", timeOutText);
                // dialogType picks the title style in buildTitleSpan; values other than 2 and 4
                // give an unstyled title.
                dialogType = config.optInt("dialog_type", dialogType);
                colorStyle = config.optString("color_style", colorStyle);
                colorText = config.optString("color_txt", colorText);
            }
        }
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    /**
     * Builds a new confirm dialog each call and stores it in paymentDialog so
     * isPaymentDialogShowing and dismissPaymentDialog can reach it; the title span is computed
     * now, so later config or provider changes do not alter an open dialog.
     */
    public void showPaymentDialog(Context context, PayCallback payCallback) {
        paymentDialog = new CommonDialog.Builder().setTitleText(buildTitleSpan())
                .setContentText(contentText)
                .setButtonEntity(new CommonDialog.ButtonViewEntity() {
                    @Override
                    public String getButtonText() {
                        return "残忍放弃";
                    }

                    @Override
                    public CommonDialog.OnButtonClinckListener getClickListener() {
                        return new CommonDialog.OnButtonClinckListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.cancel();
                                //abandon
                                StatisticsEvent statisticsEvent = new StatisticsEvent("221");
                                statisticsEvent.put("type", 1);
                                // The remaining time is read at click time from the shared
                                // CountdownManager and only added when the provider is enabled and
                                // the string is non-empty.
                                String time = CountdownManager.getInstance().getRemainTime();
                                if (checkAbilityAvailable(TimeoutDialogHelper.this) && !TextUtils.isEmpty(time)) {
                                    statisticsEvent.put("remainTime", time);
                                }
                                statisticsEvent.put("dialogType", getDialogType(TimeoutDialogHelper.this));
                                StatisticsUtil.report(statisticsEvent);
                                if (payCallback != null) {
                                    payCallback.onAbandon();
                                }
                            }
                        };
                    }
                }, new CommonDialog.ButtonViewEntity() {
                    @Override
                    public String getButtonText() {
                        return "继续支付";
                    }

                    @Override
                    public CommonDialog.OnButtonClinckListener getClickListener() {
                        return new CommonDialog.OnButtonClinckListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.cancel();
                                //continue
                                StatisticsEvent statisticsEvent = new StatisticsEvent("221");
                                statisticsEvent.put("type", 2);
                                String time = CountdownManager.getInstance().getRemainTime();
                                if (checkAbilityAvailable(TimeoutDialogHelper.this) && !TextUtils.isEmpty(time)) {
                                    statisticsEvent.put("remainTime", time);
                                }
                                statisticsEvent.put("dialogType", getDialogType(TimeoutDialogHelper.this));
                                StatisticsUtil.report(statisticsEvent);
                                if (payCallback != null) {
                                    payCallback.onContinue();
                                }
                            }
                        };
                    }
                })
                .build(context);
        // Only outside touches are blocked here; unlike the timeout dialog, this one stays
        // cancelable, so the back key can still close it.
        paymentDialog.setCanceledOnTouchOutside(false);
        paymentDialog.show();
    }

    /**
     * Always builds and stores the dialog, but only shows it when InstallUtils.isValidActivity
     * accepts the context; the check result is logged either way.
     */
    public void showTimeoutDialog(Context context, TimeoutCallback callback) {
        countDownDialog = new CommonDialog.Builder().setTitleText(getTimeOutText())
                .setSingleButtonEntity(new CountDownButtonEntity(callback))
                .build(context);
        // Not cancelable, so neither the back key nor an outside touch closes it; the user closes
        // it through the button, which calls onConfirm.
        countDownDialog.setCancelable(false);
        boolean isValid = InstallUtils.isValidActivity(context);
        Logger.info("onCountDownTimeFinish-isValidActivity:" + isValid);
        if (isValid) {
            countDownDialog.show();
        }
    }

    private static class CountDownButtonEntity extends CommonDialog.ButtonViewEntity {
        final TimeoutCallback callback;

        public CountDownButtonEntity(TimeoutCallback timeoutCallback) {
            callback = timeoutCallback;
        }

        @Override
        public String getButtonText() {
            return "我知道了";
        }

        private static class CountDownClickListener implements CommonDialog.OnButtonClinckListener {
            final CountDownButtonEntity entity;

            public CountDownClickListener(CountDownButtonEntity entity) {
                this.entity = entity;
            }

            @Override
            public void onClick(Dialog dialog) {
                dialog.cancel();
                if (entity.callback != null) {
                    entity.callback.onConfirm();
                }
            }
        }

        @Override
        public CommonDialog.OnButtonClinckListener getClickListener() {
            return new CountDownButtonEntity.CountDownClickListener(this);
        }
    }

    /**
     * Falls back to the built-in notice when the configured text is empty, which happens if the
     * server sends an empty time_out_text.
     */
    private String getTimeOutText() {
        if (TextUtils.isEmpty(timeOutText)) {
            return "很抱歉，订单已超时自动取消，请重新下单";
        }

        return timeOutText;
    }

    /**
     * Returns the title as a span chosen by dialogType; every branch that cannot apply its style
     * falls through to the plain title at the end.
     */
    private SpannableString buildTitleSpan() {
        String title = titleText;
        if (TextUtils.isEmpty(title)) {
            return SpannableString.valueOf(title);
        }

        if (4 == dialogType) {
            // Needs an enabled provider and an x in the title; otherwise type 4 falls back to the
            // plain title.
            if (isAbilityAvailable() && title.contains("x")) {
                String originText = "x";

                int index = title.indexOf(originText);
                // Every x is replaced but only the first is coloured: for title "Pay in x min" and
                // provider text "04:59", index is 7, the result is "Pay in 04:59 min", and the
                // span covers characters 7 to 12.
                String replacedText = title.replace(originText, getAbilityText());
                if (!TextUtils.isEmpty(colorStyle)) {
                    SpannableString msp = new SpannableString(replacedText);
                    // Color.parseColor throws IllegalArgumentException for a colorStyle it cannot
                    // parse, so the server value must be a colour string such as #FF0000.
                    msp.setSpan(new ForegroundColorSpan(Color.parseColor(colorStyle)),
                            index, index + getAbilityText().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return msp;
                } else {
                    return SpannableString.valueOf(replacedText);
                }
            }
        } else if (2 == dialogType) {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(colorText) && title.contains(colorText)) {
                if (!TextUtils.isEmpty(colorStyle)) {
                    // Colours only the first match of colorText: for title "Pay 9.90 now" with
                    // colorText "9.90", index is 4 and the span covers characters 4 to 8.
                    int index = title.indexOf(colorText);
                    SpannableString msp = new SpannableString(title);
                    msp.setSpan(new ForegroundColorSpan(Color.parseColor(colorStyle)),
                            index,
                            index + colorText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return msp;
                }
            }
        }

        return SpannableString.valueOf(title);
    }

    public void setAppAbility(CountdownTextProvider appAbility) {
        this.appAbility = appAbility;
    }

    /**
     * A missing provider counts as disabled, which both the x replacement and the remainTime
     * report rely on.
     */
    private boolean isAbilityAvailable() {
        if (appAbility != null) {
            return appAbility.isEnabled();
        }
        return false;
    }

    private CharSequence getAbilityText() {
        return appAbility != null ? appAbility.getText() : "";
    }

    public boolean isPaymentDialogShowing() {
        return paymentDialog != null && paymentDialog.isShowing();
    }

    public void dismissPaymentDialog() {
        try {
            // Clears the reference only while the dialog is still showing; a dialog already closed
            // stays referenced until the next showPaymentDialog.
            if (paymentDialog != null && paymentDialog.isShowing()) {
                paymentDialog.cancel();
                paymentDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkAbilityAvailable(TimeoutDialogHelper timeoutDialogHelper) {
        return timeoutDialogHelper.isAbilityAvailable();
    }

    public static int getDialogType(TimeoutDialogHelper timeoutDialogHelper) {
        return timeoutDialogHelper.dialogType;
    }
}
