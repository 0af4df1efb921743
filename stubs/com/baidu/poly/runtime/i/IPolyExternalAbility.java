// Stand-in for the Poly cashier SDK's external-ability hook (com.baidu.poly.runtime.i.IPolyExternalAbility).
package com.baidu.poly.runtime.i;

import android.content.Context;

import com.baidu.poly.http.Callback;

import java.util.List;

public interface IPolyExternalAbility {
    boolean getScenePermissionState(String scene, String permission);

    String getYmgToken(Context context);

    void getSToken(List<String> keys, Callback callback);
}
