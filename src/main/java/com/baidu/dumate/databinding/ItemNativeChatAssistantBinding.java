/*
 * Gives view-binding code a root view through a public LinearLayout field that callers set.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemNativeChatAssistantBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootLayout;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This returns whatever was stored in rootLayout, so callers must assign it first.
    return rootLayout;
  }
}
