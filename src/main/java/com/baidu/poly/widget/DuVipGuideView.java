/*
 * Builds a small guide banner (icon, message and an optional button label) from a JSON object. The
 * whole view opens a link when one is supplied. Views are looked up once in the constructors, and
 * bindData fills them afterwards.
 */
package com.baidu.poly.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.image.ImageLoader2;

import org.json.JSONObject;

public class DuVipGuideView extends RelativeLayout {

    private ImageView iconView;
    private TextView messageView;
    private TextView buttonView;

    public DuVipGuideView(Context context) {
        this(context, null);
    }

    private void initViews() {
        // Passing true attaches the inflated layout to this view, so the findViewById calls below
        // find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_du_vip_guide, this, true);

        iconView = findViewById(R.id.iv_guide_icon);
        messageView = findViewById(R.id.tv_guide_msg);
        buttonView = findViewById(R.id.tv_guide_btn);

    }

    public DuVipGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuVipGuideView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initViews();
    }

    // Keys read: "icon_url", "display_msg", "redirect_display_msg", "redirect_url"
    public void bindData(final JSONObject duVipInfo) {

        // A null object leaves every view exactly as it was.
        if (duVipInfo == null) {
            return;
        }

        // optString returns an empty string for a missing key. A missing icon therefore passes an
        // empty URL to the loader, and a missing message clears the text.
        String iconUrl = duVipInfo.optString("icon_url");
        ImageLoader2.getInstance().load(iconView, iconUrl);

        String msg = duVipInfo.optString("display_msg");
        messageView.setText(msg);

        String redirectMsg = duVipInfo.optString("redirect_display_msg");
        // The button label is shown only when the JSON has non-empty text for it. Otherwise it
        // takes no space at all.
        if (TextUtils.isEmpty(redirectMsg)) {
            buttonView.setVisibility(GONE);
        } else {
            buttonView.setVisibility(VISIBLE);
            buttonView.setText(redirectMsg);
        }

        final String redirectUrl = duVipInfo.optString("redirect_url");
        // The click target is the whole banner, not just the button label. It opens the URL
        // through an ACTION_VIEW intent, so any app that handles that URI may respond.
        if (!TextUtils.isEmpty(redirectUrl)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(redirectUrl));
                    getContext().startActivity(intent);
                }
            });
        }

    }
}
