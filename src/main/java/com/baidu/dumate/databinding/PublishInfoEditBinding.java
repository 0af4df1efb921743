/*
 * Satisfies the ViewBinding contract: getRoot returns whatever RelativeLayout is currently stored
 * in the public, non-final rootView field.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 【发布页】发布信息填写UI 
 */
public final class PublishInfoEditBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
