/*
 * Holds a RelativeLayout root in a public, reassignable field and hands it back unchanged from
 * getRoot.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewClickRecentylyUseBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
