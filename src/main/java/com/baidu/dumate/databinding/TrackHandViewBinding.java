/*
 * Satisfies the ViewBinding contract by returning the FrameLayout held in the public, mutable
 * rootView field from getRoot.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TrackHandViewBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
