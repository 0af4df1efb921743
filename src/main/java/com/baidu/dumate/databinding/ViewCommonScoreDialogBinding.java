/*
 * Implements getRoot by returning the RelativeLayout kept in the public, non-final rootView field
 * of this binding.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewCommonScoreDialogBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
