/*
 * Holds one public LinearLayout field, which callers fill in, and hands it out as the binding's
 * root.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityNativeChatTestBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootLayout;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This returns the field as it was last assigned; it is not inflated here.
    return rootLayout;
  }
}
