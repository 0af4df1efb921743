// Stand-in for the Poly cashier SDK's authorisation channel plugin (com.baidu.poly.wallet.paychannel.ChannelAuth);
// no payment channel is served, so every signing authorisation fails through its callback.
package com.baidu.poly.wallet.paychannel;

import android.app.Activity;

import com.baidu.poly.http.Callback;
import com.baidu.poly.http.net.HttpManager;

import org.json.JSONObject;

import java.io.IOException;

public class ChannelAuth implements IChannelAuth {
    @Override
    public void aLiAuth(Activity activity, String signInfo, Callback<JSONObject> callback) {
        if (callback != null) {
            callback.onError(new IOException("no payment channel"), HttpManager.ERROR_NO_SERVICE,
                    "payment channel unavailable");
        }
    }
}
