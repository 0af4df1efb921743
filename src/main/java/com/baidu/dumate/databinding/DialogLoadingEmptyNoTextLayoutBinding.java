/*
 * Inflates the dialog_loading_empty_no_text_layout layout and holds its root RelativeLayout and
 * the LottieAnimationView found under R.id.lottie_common_dialog in final fields. Both inflate
 * overloads end in bind. bind looks up the animation view by ID and throws a NullPointerException
 * naming the ID when that view is absent. getRoot returns the RelativeLayout to whatever code
 * displays it.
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

public final class DialogLoadingEmptyNoTextLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final LottieAnimationView lottieCommonDialog;

  public DialogLoadingEmptyNoTextLayoutBinding(@NonNull RelativeLayout root,
      @NonNull LottieAnimationView lottieCommonDialog) {
    this.root = root;
    this.lottieCommonDialog = lottieCommonDialog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogLoadingEmptyNoTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingEmptyNoTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params without adding
    // the view, so attaching happens only in the explicit step below.
    View root = inflater.inflate(R.layout.dialog_loading_empty_no_text_layout, parent, false);
    if (attachToParent) {
      // Here parent is used directly, so callers passing attachToParent true must also pass a
      // non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingEmptyNoTextLayoutBinding bind(@NonNull View rootView) {
    // Resolves each required child view; a missing one ends the block and throws below.
    int id;
    missingId: {
      id = R.id.lottie_common_dialog;
      LottieAnimationView lottieCommonDialog = ViewBindings.findChildViewById(rootView, id);
      if (lottieCommonDialog == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a RelativeLayout; any other root type makes this
      // line throw ClassCastException.
      return new DialogLoadingEmptyNoTextLayoutBinding((RelativeLayout) rootView,
          lottieCommonDialog);
    }
    // id still holds the last ID tried. getResourceName turns it into its full package:id/name
    // form, so the message names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
