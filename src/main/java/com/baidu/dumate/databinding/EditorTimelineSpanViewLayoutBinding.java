/*
 * Exposes a RelativeLayout as this ViewBinding's root; getRoot returns the public rootView field
 * exactly as last assigned.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EditorTimelineSpanViewLayoutBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
