/*
 * Holds a LinearLayout root in a public field and returns it unchanged from the ViewBinding
 * getRoot method.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewBottomForbidLayoutBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
