// Stand-in for the Poly cashier SDK's signing-authorisation channel (com.baidu.poly.wallet.paychannel.IChannelAuth),
// passed between the cashier's screens as an Intent extra.
package com.baidu.poly.wallet.paychannel;

import android.app.Activity;

import com.baidu.poly.http.Callback;

import org.json.JSONObject;

import java.io.Serializable;

public interface IChannelAuth extends Serializable {
    /** Opens the channel's own signing authorisation with the server's sign info. */
    void aLiAuth(Activity activity, String signInfo, Callback<JSONObject> callback);
}
