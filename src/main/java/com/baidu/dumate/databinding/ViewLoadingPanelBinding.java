/*
 * Binds the view_loading_panel layout, whose RelativeLayout root holds a Lottie animation view.
 * inflate creates the tree and hands it to bind. bind finds the child by id and returns an
 * immutable binding, or throws if the child is absent.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.dumate.R;

public final class ViewLoadingPanelBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Holds the same object as rootView, because bind stores the cast root here too.
   */
  @NonNull
  public final RelativeLayout layout;

  public ViewLoadingPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull RelativeLayout layout) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.layout = layout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, since attachToRoot is false; when
    // attachToParent is true, parent is attached manually and must not be null.
    View root = inflater.inflate(R.layout.view_loading_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadingPanelBinding bind(@NonNull View rootView) {
    int id;
    // If the lookup fails, control breaks out to the throw below with id set to animation_view.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // Requires the layout's root to be a RelativeLayout, or this cast throws ClassCastException.
      RelativeLayout layout = (RelativeLayout) rootView;

      return new ViewLoadingPanelBinding((RelativeLayout) rootView, animationView, layout);
    }
    // Converts the missing id to its resource name so the error identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
