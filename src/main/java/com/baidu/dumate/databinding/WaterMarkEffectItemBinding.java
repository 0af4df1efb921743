/*
 * Supplies a FrameLayout as the ViewBinding root; rootView starts unset, so it must be assigned
 * before getRoot runs.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WaterMarkEffectItemBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
