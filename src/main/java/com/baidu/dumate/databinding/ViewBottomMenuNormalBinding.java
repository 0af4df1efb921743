/*
 * Holds only a ConstraintLayout root in a public, reassignable field and hands that field back
 * from getRoot.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewBottomMenuNormalBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
