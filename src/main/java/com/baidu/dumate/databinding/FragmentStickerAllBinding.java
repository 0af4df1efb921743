/*
 * Exposes an AndroidX RecyclerView as this ViewBinding's root; getRoot returns the public rootView
 * field exactly as last assigned.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentStickerAllBinding implements ViewBinding {
  @NonNull
  public RecyclerView rootView;

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }
}
