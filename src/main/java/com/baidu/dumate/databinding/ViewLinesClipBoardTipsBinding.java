/*
 * Binding whose root is a LinearLayout; getRoot returns the view stored in the public rootView
 * field.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewLinesClipBoardTipsBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
