/*
 * Keeps an ExposureLinearLayout in a non-final public root field; getRoot narrows its return type
 * to that class.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout;

public final class ItemCapsuleSecondaryBinding implements ViewBinding {
  @NonNull
  public ExposureLinearLayout root;

  @Override
  @NonNull
  public ExposureLinearLayout getRoot() {
    return root;
  }
}
