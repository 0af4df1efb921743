/*
 * Satisfies the ViewBinding contract by returning the LinearLayout held in the public, mutable
 * rootView field from getRoot.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ToastUploadFailBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
