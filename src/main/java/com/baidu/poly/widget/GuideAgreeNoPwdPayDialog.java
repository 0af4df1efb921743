/*
 * A bottom dialog that invites the user to turn on small-amount password-free payment. A caller
 * sets the fields with chained setters, calls setStyle to pick and bind a layout, and then calls
 * show, which applies the optional tip text and color. Tapping the pay button puts it in a loading
 * state and asks NopApi for a signing URL with the stored token, merchant, business number and
 * agreement id. When the reply names the expected channel, has a URL and a channel auth object is
 * set, the dialog starts AgreeNoPwdPayAuthActivity and cancels itself. Otherwise a service-error
 * toast is shown. Statistics events are recorded when the dialog is shown, when pay is tapped and
 * when it is closed.
 */
package com.baidu.poly.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.http.Callback;
import com.baidu.poly.http.api.NopApi;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.wallet.paychannel.IChannelAuth;
import com.baidu.poly.widget.toast.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideAgreeNoPwdPayDialog extends Dialog implements View.OnClickListener {

    private View closeView;

    private TextView tipView;

    private TextView tipDetailView;

    private ProgressButton payButton;

    private String agreementId;

    /**
     * Passed unchanged to the auth activity.
     */
    private int authType;

    private String merchantId;

    private String tipDetailText;

    private String tipColor;

    /**
     * Must be set for a successful reply to open the auth page. When it is null, onSuccess shows
     * the error toast instead.
     */
    private IChannelAuth channelAuth;

    private String orderNo;

    private String token;

    private String sceneCode;

    private String bizNo;

    public GuideAgreeNoPwdPayDialog(Context context) {
        super(context, R.style.CashierSDK_CommonDialog);
    }

    @Override
    public void onClick(View v) {
        // The close control records a cancel statistic before cancelling, so any cancel listener
        // runs after the report.
        if (v.getId() == R.id.poly_guide_agree_no_pwd_close) {
            StatisticsUtil.reportCancel("TYPE_PAY");
            cancel();
        } else if (v.getId() == R.id.agree_no_pwd_pay_btn) {
            // start auth
            payButton.startLoading();
            payButton.setEnable(false);
            payButton.setPressed(true);
            StatisticsUtil.addEvent(new StatisticsEvent("201"));
            requestAgreeNoPwd(token, orderNo, merchantId, bizNo, agreementId);
        }

    }

    private void startAuthActivity(String signUrl) {
        // Exceptions while building or starting the intent are only printed, and the dialog does
        // not reopen.
        try {
            Intent lIntent =
                    AgreeNoPwdPayAuthActivity.createIntent(getContext(), orderNo, signUrl, channelAuth,
                            authType, sceneCode, "SOURCE_PAY_END");
            getContext().startActivity(lIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GuideAgreeNoPwdPayDialog setAgreementId(String agreementId) {
        this.agreementId = agreementId;
        return this;
    }

    public GuideAgreeNoPwdPayDialog setTipColor(String tipColor) {
        this.tipColor = tipColor;
        return this;
    }

    public GuideAgreeNoPwdPayDialog setTipDetailText(String tipDetailText) {
        this.tipDetailText = tipDetailText;
        return this;
    }

    public GuideAgreeNoPwdPayDialog setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public GuideAgreeNoPwdPayDialog setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
        return this;
    }

    public GuideAgreeNoPwdPayDialog setBizNo(String bizNo) {
        this.bizNo = bizNo;
        return this;
    }

    @Override
    public void show() {
        // Tip text is applied here, not in the setters, so the setters may be called in any order
        // before show. Any exception, such as a missing window, is printed and the "200" event is
        // then not recorded.
        try {
            updateTipViews();
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            super.show();
            StatisticsUtil.addEvent(new StatisticsEvent("200"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before show, because it sets the content view. Without it the view fields
     * stay null and the pay flow cannot start.
     */
    public GuideAgreeNoPwdPayDialog setStyle(int style) {
        initStyleViews(style);
        return this;
    }

    public GuideAgreeNoPwdPayDialog setAuthType(int lAuthType) {
        this.authType = lAuthType;
        return this;
    }

    private void initStyleViews(int mStyle) {
        // Styles 0 and 1 differ only in the layout and the tip title size (15 or 19, scaled). Any
        // other value binds no layout.
        if (0 == mStyle) {
            setContentView(R.layout.poly_dialog_guide_no_secret_pay_dialog);
            closeView = findViewById(R.id.poly_guide_agree_no_pwd_close);
            payButton = findViewById(R.id.agree_no_pwd_pay_btn);
            tipView = findViewById(R.id.poly_sdk_no_pwd_img_tip);
            tipDetailView = findViewById(R.id.poly_sdk_no_pwd_tip_detail);
            float scale = getScreenScale();
            tipView.setTextSize(15 * scale);
            tipDetailView.setTextSize(12 * scale);
            payButton.setText("立即开启小额免密支付");
            closeView.setOnClickListener(this);
            payButton.setOnClickListener(this);
        } else if (1 == mStyle) {
            setContentView(R.layout.poly_dialog_guide_no_secret_pay_new_style_dialog);
            closeView = findViewById(R.id.poly_guide_agree_no_pwd_close);
            payButton = findViewById(R.id.agree_no_pwd_pay_btn);
            tipView = findViewById(R.id.poly_sdk_no_pwd_img_tip);
            tipDetailView = findViewById(R.id.poly_sdk_no_pwd_tip_detail);
            float scale = getScreenScale();
            tipView.setTextSize(19 * scale);
            tipDetailView.setTextSize(12 * scale);
            payButton.setText("立即开启小额免密支付");
            closeView.setOnClickListener(this);
            payButton.setOnClickListener(this);
        }

        // Applied for every style value, so only the close control or the back key can dismiss the
        // dialog.
        setCanceledOnTouchOutside(false);
    }

    // 更新免密文案
    private void updateTipViews() {
        try {
            // Each tip value is applied only when non-empty and its view exists, so unset fields
            // keep the layout's defaults.
            if (!TextUtils.isEmpty(tipDetailText) && tipDetailView != null) {
                tipDetailView.setText(tipDetailText);
            }
            if (!TextUtils.isEmpty(tipColor) && tipDetailView != null) {
                // parseColor throws on a malformed string. The catch below keeps the text already
                // set and leaves the layout's color.
                int color = Color.parseColor(tipColor);
                tipDetailView.setTextColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GuideAgreeNoPwdPayDialog setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Never returns null: when no entry matches, the caller gets a new empty object.
     */
    public static JSONObject findPayChannelOrEmpty(JSONArray jsonArray, String alipay) {
        JSONObject data = findPayChannel(jsonArray, alipay);
        return data != null ? data : new JSONObject();
    }

    public float getScreenScale() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWith = displayMetrics.widthPixels;
        // Screens 1080 px wide or more use the full size. Narrower ones scale linearly, for
        // example 720 px gives 0.72, so the style 0 title becomes 15 × 0.72 = 10.8.
        if (screenWith >= 1080) {
            return 1.0f;
        }
        return screenWith / 1000f;
    }

    private void requestAgreeNoPwd(final String token, String orderNo, String merchantId,
            String bizNo, String agreeId) {
        ToastUtil.showAnim(getContext(), R.drawable.ic_loading_4_toast, "加载中");
        // The channel type sent is always "BAIDU-ALIPAY-WISE". The argument's letter case is kept
        // only when it already matches that string ignoring case.
        String payChannelType = orderNo;
        if (!"BAIDU-ALIPAY-WISE".equalsIgnoreCase(orderNo)) {
            payChannelType = "BAIDU-ALIPAY-WISE";
        }
        NopApi.getInstance().requestSignUrl(token, payChannelType, merchantId, bizNo, agreeId, new Callback<JSONObject>() {
            @Override
            public void onError(Throwable error, String msg) {
                // Both callbacks restore the button first, so the user can retry after an error or
                // a rejected reply.
                if (payButton != null) {
                    payButton.stopLoading();
                    payButton.setEnable(true);
                    payButton.setPressed(false);
                }
                ToastUtil.showSimple(GuideAgreeNoPwdPayDialog.this.getContext(), "服务异常，请稍后重试");
            }

            @Override
            public void onSuccess(JSONObject json) {

                if (payButton != null) {
                    payButton.stopLoading();
                    payButton.setEnable(true);
                    payButton.setPressed(false);
                }

                String payChannelType = json.optString("payChannel");
                String signUrl = json.optString("signUrl");

                // This comparison is case-sensitive, unlike the ignore-case check before the
                // request.
                if (TextUtils.equals(payChannelType, "BAIDU-ALIPAY-WISE")
                        && !TextUtils.isEmpty(signUrl) && channelAuth != null) {
                    launchAuthActivity(GuideAgreeNoPwdPayDialog.this, signUrl);
                    // cancel rather than dismiss, so a registered cancel listener also sees the
                    // dialog close after the auth page is launched.
                    GuideAgreeNoPwdPayDialog.this.cancel();
                } else {
                    ToastUtil.showSimple(GuideAgreeNoPwdPayDialog.this.getContext(), "服务异常，请稍后重试");
                }
            }
        });
    }

    private static void launchAuthActivity(GuideAgreeNoPwdPayDialog guideView, String signUrl) {
        guideView.startAuthActivity(signUrl);
    }

    /**
     * Returns the first element whose "payChannel" equals payType ignoring case, or null for a
     * null or empty array or when nothing matches. A null payType never matches.
     */
    private static JSONObject findPayChannel(JSONArray jsonArray, String payType) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject itemObj = (JSONObject) jsonArray.get(i);
                    String itemPayType = itemObj.optString("payChannel", "");
                    if (itemPayType.equalsIgnoreCase(payType)) {
                        return itemObj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public GuideAgreeNoPwdPayDialog setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public GuideAgreeNoPwdPayDialog setChannelAuth(IChannelAuth channelAuth) {
        this.channelAuth = channelAuth;
        return this;
    }

}
