/*
 * Wraps a TextView that is itself the whole item. getRoot returns the view currently held in the
 * public rootView field.
 */
package com.baidu.dumate.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemFeedbackReasonChipBinding implements ViewBinding {
    @NonNull
    public TextView rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }
}
