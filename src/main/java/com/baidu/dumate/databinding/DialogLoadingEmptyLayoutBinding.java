/*
 * Binds the loading dialog layout, which holds a Lottie animation and a tips TextView under a
 * ConstraintLayout root. Both inflate overloads feed the inflated root into bind. bind finds the
 * two child views and stores them with the root in a new immutable instance.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.dumate.R;

/**
 * 实现多态的重要标志 ViewBinding
 * 所有绑定类都实现该接口，它包含了所属布局根元素的引用。
 * rootView是即是根元素，对应于一个布局文件中的最外层元素，它是一个特定视图的容器，本身也是一个视图。
 */
public final class DialogLoadingEmptyLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView lottieCommonDialog;

  @NonNull
  public final TextView tvTips;

  public DialogLoadingEmptyLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView lottieCommonDialog, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.lottieCommonDialog = lottieCommonDialog;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container; suited to a view that a dialog will host.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, and a non-null parent still supplies layout
    // params. Attaching happens by hand next, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_loading_empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingEmptyLayoutBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the exception.
    int id;
    // The animation view is checked before the tips text; whichever lookup fails first breaks to
    // the throw, which reports the id set just before it, for example lottie_common_dialog when
    // both are missing.
    missingId: {
      id = R.id.lottie_common_dialog;
      LottieAnimationView lottieCommonDialog = ViewBindings.findChildViewById(rootView, id);
      if (lottieCommonDialog == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new DialogLoadingEmptyLayoutBinding((ConstraintLayout) rootView, lottieCommonDialog,
          tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
