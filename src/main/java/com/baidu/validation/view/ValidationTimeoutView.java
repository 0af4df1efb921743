/*
 * Timeout panel with a message, an icon and a retry button, inflated from a layout into this
 * FrameLayout. Clicks on the retry button go to an optional OnRetryClickListener. setDarkMode
 * restyles the text, backgrounds, icon and button for a dark or light theme.
 */
package com.baidu.validation.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ids.ColorIds;
import ids.DrawableIds;
import ids.LayoutIds;
import ids.ViewIds;

public class ValidationTimeoutView extends FrameLayout {
    /**
     * Implemented by the host to retry after a timeout; called on the main thread from the
     * button's click handler.
     */
    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public LinearLayout containerLayout;
    public TextView retryButton;
    public ImageView icon;
    public TextView messageText;
    public OnRetryClickListener retryListener;
    /**
     * Kept from the constructor and used for the color state lists; the other resources come from
     * getContext().
     */
    public final Context context;

    public ValidationTimeoutView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 so both constructors share one initialization path.
        this(context, attrs, 0);
    }

    public ValidationTimeoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutIds.validationTimeoutView, this, true);

        containerLayout = findViewById(ViewIds.timeoutContainer);
        retryButton = findViewById(ViewIds.retryButton);
        icon = findViewById(ViewIds.timeoutIcon);
        messageText = findViewById(ViewIds.timeoutMessage);

        // The listener field is read at click time, so it can be set or replaced after inflation;
        // with none set, clicks do nothing.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetryClick();
                }
            }
        });
    }

    public void setDarkMode(boolean isDarkMode) {
        if (isDarkMode) {
            messageText.setTextColor(Color.parseColor("#A6FFFFFF"));
            containerLayout.setBackground(getContext().getResources().getDrawable(DrawableIds.timeoutBackgroundDark));
            icon.setImageResource(DrawableIds.timeoutIconDark);
            retryButton.setBackgroundResource(DrawableIds.retryButtonBackgroundDark);
            // If resources are null the method returns here, after the message, background, icon
            // and button background have already changed, so the button text color stays as
            // before.
            Resources resource = context.getResources();
            if (resource == null) return;
            // A ColorStateList lets the retry text color vary with the button's state as the
            // resource defines it.
            ColorStateList csl = resource.getColorStateList(ColorIds.retryTextDark);
            retryButton.setTextColor(csl);
        } else {
            messageText.setTextColor(Color.parseColor("#FF666666"));
            containerLayout.setBackground(getContext().getResources().getDrawable(DrawableIds.timeoutBackgroundLight));
            icon.setImageResource(DrawableIds.timeoutIconLight);
            retryButton.setBackgroundResource(DrawableIds.retryButtonBackgroundLight);
            Resources resource = context.getResources();
            if (resource == null) return;
            ColorStateList csl = resource.getColorStateList(ColorIds.retryTextLight);
            retryButton.setTextColor(csl);
        }
    }

    /**
     * Replaces any previous listener; pass null to ignore clicks.
     */
    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryListener = listener;
    }
}
