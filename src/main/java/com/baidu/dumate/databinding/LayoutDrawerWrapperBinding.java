/*
 * Wraps a DrawerLayout root; getRoot returns the public rootView field exactly as a caller last
 * assigned it.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutDrawerWrapperBinding implements ViewBinding {
  @NonNull
  public DrawerLayout rootView;

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }
}
