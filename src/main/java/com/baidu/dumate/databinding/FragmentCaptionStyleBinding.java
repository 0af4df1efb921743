/*
 * Exposes a ScrollView as this ViewBinding's root; getRoot returns the public rootView field
 * exactly as last assigned.
 */
package com.baidu.dumate.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentCaptionStyleBinding implements ViewBinding {
  @NonNull
  public ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
