/*
 * Binds the view_warning_button layout, a RelativeLayout root holding an image, an action text and
 * a hint text, to typed fields. inflate builds the tree, attaches it only when asked, and passes
 * it to bind. bind finds the three children by ID in a fixed order and stops at the first missing
 * one with a NullPointerException naming it.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewWarningButtonBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView actionButton;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView titleHint;

  /**
   * The constructor takes emptyImage before actionButton, unlike the field order, so callers must
   * pass arguments in parameter order.
   */
  public ViewWarningButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView emptyImage, @NonNull TextView actionButton,
      @NonNull TextView titleHint) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.emptyImage = emptyImage;
    this.titleHint = titleHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWarningButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_warning_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWarningButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, action, hint; the first null breaks out with id set to that child's ID,
    // so later children are not checked.
    missingId: {
      id = R.id.iv_empty;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.tv_action_button;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.tv_title_hint;
      TextView titleHint = ViewBindings.findChildViewById(rootView, id);
      if (titleHint == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a RelativeLayout.
      return new ViewWarningButtonBinding((RelativeLayout) rootView, emptyImage, actionButton,
          titleHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
