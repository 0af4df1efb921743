package com.baidu.android.pushservice.ach.floatwindow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.R;
import com.baidu.android.pushservice.ach.floatwindow.PushFloatWindowData;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

/**
 * Bottom packet window: inflates its own layout in the constructor and leaves filling the icon,
 * title, content and button views to bindData, which the runtime dispatcher runs.
 */
public class BottomPacketWindow extends CustomFloatWindow {
    private ImageView packetIconView;

    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;

    public BottomPacketWindow(Context context){
        this.context = context;
        // The view must exist before bindData, so it is inflated first here, with no parent.
        this.view = LayoutInflater.from(context).inflate(R.layout.bd_push_layout_customs_bottom_packet,null);
    }

    @Override
    public void bindData(PushFloatWindowData data) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16073,this,data);
    }
}
