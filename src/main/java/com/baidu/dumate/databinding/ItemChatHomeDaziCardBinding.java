/*
 * Wraps an ExposureLinearLayout held in the public root field, which callers can reassign; getRoot
 * returns it with that type.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout;

public final class ItemChatHomeDaziCardBinding implements ViewBinding {
  @NonNull
  public ExposureLinearLayout root;

  @Override
  @NonNull
  public ExposureLinearLayout getRoot() {
    return root;
  }
}
