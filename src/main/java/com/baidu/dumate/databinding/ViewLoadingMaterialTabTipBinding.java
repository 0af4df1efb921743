/*
 * Binds the view_loading_material_tab_tip layout: a RelativeLayout root with a Lottie animation
 * view and a TextView. inflate creates the tree and delegates to bind. bind looks up the two
 * children in order, animation view first and then the text view, and throws if either is absent.
 * Otherwise it returns an immutable binding whose layout field is the root itself.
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

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.dumate.R;

public final class ViewLoadingMaterialTabTipBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Same object as rootView; bind fills both from the one root view.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView tvCoutTip;

  public ViewLoadingMaterialTabTipBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull RelativeLayout layout,
      @NonNull TextView tvCoutTip) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.layout = layout;
    this.tvCoutTip = tvCoutTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingMaterialTabTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; addView below requires
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_loading_material_tab_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadingMaterialTabTipBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw with id naming the missing view.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // Casting assumes the root element is a RelativeLayout; another root type fails with
      // ClassCastException.
      RelativeLayout layout = (RelativeLayout) rootView;

      // id is reassigned before each lookup. For example, if animation_view is found but
      // tv_cout_tip is not, the exception message names tv_cout_tip.
      id = R.id.tv_cout_tip;
      TextView tvCoutTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCoutTip == null) {
        break missingId;
      }

      return new ViewLoadingMaterialTabTipBinding((RelativeLayout) rootView, animationView, layout,
          tvCoutTip);
    }
    // Resolves the id to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
