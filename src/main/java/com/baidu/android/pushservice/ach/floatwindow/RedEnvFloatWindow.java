/*
 * Float window that inflates the red-envelope layout when constructed, then fills it in bindData,
 * which passes the data to the runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;

import com.baidu.android.pushservice.R;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class RedEnvFloatWindow extends BaseFloatWindow{

    public static final String TAG = "i";

    public RedEnvFloatWindow(Context context){
        this.context = context;
        // The parent is null, so the layout root's layout_ attributes are dropped because there is
        // no parent to build params from.
        this.view = LayoutInflater.from(context).inflate(R.layout.bd_push_notification_red_env_style,null);
    }

    // Body runs inside the protection runtime, keyed by the method id.
    @Override
    public void bindData(PushFloatWindowData data) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16141,this,data);
    }
}
