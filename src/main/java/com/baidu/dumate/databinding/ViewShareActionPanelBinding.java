/*
 * Exposes the ShadowLayout held in the public, non-final rootView field as this binding's root,
 * typed as ShadowLayout by getRoot.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.base.view.shadowlayout.ShadowLayout;

public final class ViewShareActionPanelBinding implements ViewBinding {
  @NonNull
  public ShadowLayout rootView;

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

}
