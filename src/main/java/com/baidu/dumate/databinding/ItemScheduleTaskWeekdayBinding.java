/*
 * Wraps one TextView as the complete weekday item. getRoot hands back the current contents of the
 * public rootView field.
 */
package com.baidu.dumate.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemScheduleTaskWeekdayBinding implements ViewBinding {
    @NonNull
    public TextView rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }
}
