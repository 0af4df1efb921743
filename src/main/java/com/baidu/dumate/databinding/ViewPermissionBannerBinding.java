/*
 * Hands back the FrameLayout stored in the public rootView field as the binding root; the field is
 * not final.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewPermissionBannerBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
