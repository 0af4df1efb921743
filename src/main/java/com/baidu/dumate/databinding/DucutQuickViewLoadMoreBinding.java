/*
 * Exposes a FrameLayout through ViewBinding; nothing here assigns root, so getRoot returns null
 * until a caller sets it.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DucutQuickViewLoadMoreBinding implements ViewBinding {
  @NonNull
  public FrameLayout root;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }
}
