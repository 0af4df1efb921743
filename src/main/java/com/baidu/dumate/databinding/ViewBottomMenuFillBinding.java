/*
 * Returns the ConstraintLayout kept in the public rootView field as this binding's root, without
 * resolving any child views.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewBottomMenuFillBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
