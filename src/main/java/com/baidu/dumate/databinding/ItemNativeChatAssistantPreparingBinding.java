/*
 * Exposes a chat-item layout's root LinearLayout through the ViewBinding interface, with getRoot
 * returning whatever the public field holds.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemNativeChatAssistantPreparingBinding implements
    ViewBinding {

    @NonNull
    public LinearLayout rootLayout;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the field as it stands, so this yields null until rootLayout is assigned.
        return rootLayout;
    }
}
