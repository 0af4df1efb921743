/*
 * Presents a DrawerLayout as the ViewBinding root; rootView is a public non-final field, so
 * callers may replace it at any time.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityDumateChatBinding implements ViewBinding {
  @NonNull
  public DrawerLayout rootView;

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }
}
