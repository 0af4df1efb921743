/*
 * Exposes an AndroidX CoordinatorLayout as this ViewBinding's root; getRoot hands back the public,
 * non-final rootView field as it stands.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentMaterialStoreBinding implements ViewBinding {
  @NonNull
  public CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
