// Stand-in for the Poly cashier SDK's entry point (com.baidu.poly.Cashier). Billing is not served, so nothing is ever
// charged: every pay call reports "cancelled" (status 2) on the main thread, unless a test first sets the result the
// next pay call reports with setNextPayResult.
package com.baidu.poly;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.poly.app.AppContext;
import com.baidu.poly.runtime.i.IPolyAppAbility;
import com.baidu.poly.wallet.paychannel.ChannelAuth;
import com.baidu.poly.wallet.paychannel.ChannelPay;
import com.baidu.poly.wallet.paychannel.WechatSignAutoRenew;

import org.json.JSONObject;

public class Cashier {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCEL = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Integer nextStatus;
    private String nextDesc;

    private Cashier(Builder builder) {
        AppContext.setContext(builder.context);
    }

    /** For tests only: the status (0 paid, 2 cancelled, other failed) and description the next pay call reports. */
    public synchronized void setNextPayResult(int statusCode, String payDesc) {
        nextStatus = statusCode;
        nextDesc = payDesc;
    }

    public void pay(Context context, Bundle params, ChannelPay channelPay, ChannelAuth channelAuth,
                    WechatSignAutoRenew signAutoRenew, Object extra, final PayResultListener listener) {
        final int status;
        final String desc;
        synchronized (this) {
            status = nextStatus != null ? nextStatus : STATUS_CANCEL;
            desc = nextStatus != null ? nextDesc : "cancelled: no payment service in this build";
            nextStatus = null;
            nextDesc = null;
        }
        if (listener == null) {
            return;
        }
        MAIN.post(() -> {
            JSONObject result = new JSONObject();
            try {
                result.put("statusCode", status);
                result.put("payDesc", desc);
            } catch (Exception ignored) {
                // JSONObject.put only fails for non-finite numbers.
            }
            listener.onResult(status, desc, result);
        });
    }

    public abstract static class PayResultListener {
        public abstract void onResult(int statusCode, String payDesc, JSONObject payResult);
    }

    public static class Builder {
        private Context context;

        public Builder env(int env) { return this; }
        public Builder context(Context context) { this.context = context; return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder polyAppAbility(IPolyAppAbility ability) { return this; }

        public Cashier build() {
            return new Cashier(this);
        }
    }
}
