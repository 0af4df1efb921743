/*
 * Wraps a ShadowLayout root; getRoot returns the public rootView field exactly as whatever code
 * last assigned it.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.base.view.shadowlayout.ShadowLayout;

public final class ViewBrowserSandboxPreviewBinding implements ViewBinding {
  @NonNull
  public ShadowLayout rootView;

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }
}
