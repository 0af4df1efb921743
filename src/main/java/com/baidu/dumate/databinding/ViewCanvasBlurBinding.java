/*
 * Keeps a plain View root in a public, non-final field and returns it from getRoot.
 */
package com.baidu.dumate.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewCanvasBlurBinding implements ViewBinding {
  @NonNull
  public View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
