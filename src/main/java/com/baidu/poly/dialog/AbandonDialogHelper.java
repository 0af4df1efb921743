/*
 * Holds the settings for the confirm-abandon dialog and builds that dialog on demand. parseConfig
 * copies the server settings into fields once, isShowDialog exposes the switch, and show builds a
 * CommonDialog with two button entities, each wrapping the given PayCallback. The abandon button
 * reports statistics event 206 before calling onAbandon, while the continue button only calls
 * onContinue; both cancel the dialog first.
 */
package com.baidu.poly.dialog;

import android.app.Dialog;
import android.content.Context;

import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.widget.CommonDialog;

import org.json.JSONObject;

public class AbandonDialogHelper {
    private boolean showDialog = false;
    /**
     * Starts true and is cleared by the first parseConfig call, so later calls change nothing; a
     * null config on that first call still uses up the one chance and keeps the defaults.
     */
    private volatile boolean configLoaded = true;
    private String titleText = "确定要放弃支付吗?";
    private String contentText = "";
    private CommonDialog abandonDialog;

    public void parseConfig(JSONObject config) {
        if (configLoaded) {
            configLoaded = false;
            if (config != null) {
                String showDialogStr = "isShowDialog";
                // Only the integer 1 enables the dialog; a missing key or any other value leaves
                // it off.
                showDialog = config.optInt(showDialogStr, 0) == 1;
                String dialogTxtStr = "dialogTxt";
                // optString keeps the current field value as the fallback, so missing keys leave
                // the defaults in place.
                contentText = config.optString(dialogTxtStr, contentText);
                String dialogTitleStr = "dialogTitle";
                titleText = config.optString(dialogTitleStr, titleText);
            }
        }
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    /**
     * Builds a fresh dialog on each call and stores it in abandonDialog, replacing any earlier
     * reference; touching outside the dialog does not cancel it, so the user must pick a button or
     * leave by other means.
     */
    public void show(Context context, PayCallback payCallback) {
        abandonDialog = new CommonDialog.Builder().setTitleText(titleText)
                .setContentText(contentText)
                .setButtonEntity(new AbandonButtonEntity(payCallback), new ContinueButtonEntity(payCallback))
                .build(context);
        abandonDialog.setCanceledOnTouchOutside(false);
        abandonDialog.show();
    }

    private static class AbandonButtonEntity extends CommonDialog.ButtonViewEntity {
        final PayCallback callback;

        public AbandonButtonEntity(PayCallback payCallback) {
            callback = payCallback;
        }

        @Override
        public String getButtonText() {
            return "残忍放弃";
        }

        private static class AbandonClickListener implements CommonDialog.OnButtonClinckListener {
            final AbandonButtonEntity entity;

            public AbandonClickListener(AbandonButtonEntity entity) {
                this.entity = entity;
            }

            @Override
            public void onClick(Dialog dialog) {
                // The dialog is cancelled before the event is reported and the callback runs; with
                // a null PayCallback the dialog still closes and the event is still reported.
                dialog.cancel();
                //abandon
                StatisticsEvent statisticsEvent = new StatisticsEvent("206");
                StatisticsUtil.report(statisticsEvent);
                if (entity.callback != null) {
                    entity.callback.onAbandon();
                }
            }
        }

        @Override
        public CommonDialog.OnButtonClinckListener getClickListener() {
            return new AbandonButtonEntity.AbandonClickListener(this);
        }
    }

    private static class ContinueButtonEntity extends CommonDialog.ButtonViewEntity {
        final PayCallback callback;

        public ContinueButtonEntity(PayCallback payCallback) {
            callback = payCallback;
        }

        @Override
        public String getButtonText() {
            return "继续支付";
        }

        private static class ContinueClickListener implements CommonDialog.OnButtonClinckListener {
            final ContinueButtonEntity entity;

            public ContinueClickListener(ContinueButtonEntity entity) {
                this.entity = entity;
            }

            @Override
            public void onClick(Dialog dialog) {
                dialog.cancel();
                if (entity.callback != null) {
                    entity.callback.onContinue();
                }
            }
        }

        @Override
        public CommonDialog.OnButtonClinckListener getClickListener() {
            return new ContinueButtonEntity.ContinueClickListener(this);
        }
    }

}
