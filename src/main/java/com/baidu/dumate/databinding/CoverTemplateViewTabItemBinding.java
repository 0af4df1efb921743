/*
 * Binds the cover template tab item layout. inflate builds the view tree and passes its root to
 * bind. bind looks up the selection indicator and the title TextView, then stores both with the
 * root in a new immutable instance.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * 实现多态的重要标志 ViewBinding
 * 所有绑定类都实现该接口，它包含了所属布局根元素的引用。
 * rootView是即是根元素，对应于一个布局文件中的最外层元素，它是一个特定视图的容器，本身也是一个视图。
 */
public final class CoverTemplateViewTabItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final View selectedIndicator;

  @NonNull
  public final TextView tvTabTitle;

  public CoverTemplateViewTabItemBinding(@NonNull RelativeLayout rootView,
      @NonNull View selectedIndicator, @NonNull TextView tvTabTitle) {
    this.rootView = rootView;
    this.selectedIndicator = selectedIndicator;
    this.tvTabTitle = tvTabTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverTemplateViewTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root, while a non-null parent still supplies
    // layout params. The view is attached by hand afterwards, so parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.cover_template_view_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverTemplateViewTabItemBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the exception.
    int id;
    // The lookups run in order, and each failure breaks out past the return. If both views are
    // absent, the exception names selected_indicator, because that check comes first and id still
    // holds its value.
    missingId: {
      id = R.id.selected_indicator;
      View selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      id = R.id.tv_tab_title;
      TextView tvTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTabTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another root type throws ClassCastException here.
      return new CoverTemplateViewTabItemBinding((RelativeLayout) rootView, selectedIndicator,
          tvTabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
