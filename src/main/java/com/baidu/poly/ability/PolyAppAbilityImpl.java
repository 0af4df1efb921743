/*
 * Supplies the poly runtime with app-side abilities that are mostly fixed defaults: every identity
 * getter returns an empty string, the external ability grants every scene permission, and the TLS
 * ability reports itself unavailable while still forwarding requests to a plain HttpRequester.
 * Each sub-ability getter builds a new anonymous instance per call, so callers share no state
 * through these objects.
 */
package com.baidu.poly.ability;

import android.content.Context;

import com.baidu.poly.request.HttpRequester;
import com.baidu.poly.http.Callback;
import com.baidu.poly.http.net.PolyRequestConfig;
import com.baidu.poly.http.net.callback.StringCallBack;
import com.baidu.poly.runtime.i.BdtlsAbility;
import com.baidu.poly.runtime.i.IPolyAppAbility;
import com.baidu.poly.runtime.i.IPolyExternalAbility;

import java.util.List;

public class PolyAppAbilityImpl implements IPolyAppAbility {

    @Override
    public String getBduss() {
        return "";
    }

    @Override
    public IPolyExternalAbility getPolyExternalAbility() {
        return new IPolyExternalAbility() {
            @Override
            public boolean getScenePermissionState(String scene, String authId) {
                return true;
            }

            @Override
            public String getYmgToken(Context context) {
                return "";
            }

            @Override
            public void getSToken(List accountIds, Callback callback) {

            }
        };
    }

    @Override
    public String getCuid() {
        return "";
    }

    @Override
    public String getSofireZid(int plugin) {
        return "";
    }

    @Override
    public BdtlsAbility getBdtlsAbility() {
        return new BdtlsAbility() {
            @Override
            public boolean isBdtlsAviable() {
                return false;
            }

            @Override
            public void doBdtlsRequest(PolyRequestConfig config, StringCallBack callback) {
                // Sends the config through a new HttpRequester on every call, so the result
                // reaches the given StringCallBack without any TLS layer.
                new HttpRequester().send(config, callback);
            }
        };
    }
}
