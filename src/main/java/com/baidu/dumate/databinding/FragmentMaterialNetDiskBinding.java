/*
 * Exposes an AndroidX CoordinatorLayout as this ViewBinding's root; getRoot returns whatever the
 * public, non-final rootView field currently holds.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentMaterialNetDiskBinding implements ViewBinding {
  @NonNull
  public CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
