/*
 * Exposes an ExposureLinearLayout root through getRoot, which returns the public rootView field
 * unchanged, as set by whatever code last assigned it.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout;

public final class LayoutBonusOpEntranceBinding implements ViewBinding {
  @NonNull
  public ExposureLinearLayout rootView;

  @Override
  @NonNull
  public ExposureLinearLayout getRoot() {
    return rootView;
  }
}
