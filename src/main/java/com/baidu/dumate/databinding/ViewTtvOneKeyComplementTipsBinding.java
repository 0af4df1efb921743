/*
 * Holds a ConstraintLayout that getRoot returns for the ViewBinding contract; nothing here assigns
 * rootView, so callers must set it first.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewTtvOneKeyComplementTipsBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
