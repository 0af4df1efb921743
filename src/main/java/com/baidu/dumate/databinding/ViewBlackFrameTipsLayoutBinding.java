/*
 * Wraps a ConstraintLayout root; getRoot returns whatever the public rootView field references at
 * the moment of the call.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewBlackFrameTipsLayoutBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
