/*
 * ViewBinding holder whose getRoot returns the mutable rootView FrameLayout field; nothing in this
 * class inflates or fills that field.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityDumateAutoManagerBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
