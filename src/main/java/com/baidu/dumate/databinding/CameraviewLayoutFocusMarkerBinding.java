/*
 * Wraps a CameraMakerLayout as the root of one layout and returns it through the ViewBinding
 * interface.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.view.CameraMakerLayout;

/**
 * 实现多态的重要标志 ViewBinding
 * 所有绑定类都实现该接口，它包含了所属布局根元素的引用。
 * rootView是即是根元素，对应于一个布局文件中的最外层元素，它是一个特定视图的容器，本身也是一个视图。
 */
public final class CameraviewLayoutFocusMarkerBinding implements ViewBinding {
  @NonNull
  public CameraMakerLayout rootView;

  @Override
  @NonNull
  public CameraMakerLayout getRoot() {
    // Returns whatever the public rootView field holds, typed as CameraMakerLayout so callers need
    // no cast.
    return rootView;
  }

}
