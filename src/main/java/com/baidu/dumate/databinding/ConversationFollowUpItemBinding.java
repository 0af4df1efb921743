/*
 * Exposes an ExposureLinearLayout from the tzeditor base package as the ViewBinding root; getRoot
 * returns the public rootView field unchanged.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout;

public final class ConversationFollowUpItemBinding implements ViewBinding {
  @NonNull
  public ExposureLinearLayout rootView;

  @Override
  @NonNull
  public ExposureLinearLayout getRoot() {
    return rootView;
  }
}
