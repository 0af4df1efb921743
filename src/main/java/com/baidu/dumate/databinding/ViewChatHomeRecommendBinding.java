/*
 * Wraps a plain View root; getRoot returns the public rootView field as a caller last assigned it.
 */
package com.baidu.dumate.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewChatHomeRecommendBinding implements ViewBinding {
  @NonNull
  public View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
