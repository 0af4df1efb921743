/*
 * Binds a warning layout, a RelativeLayout root with a button, an image and a text, to typed
 * fields. inflate builds the tree from the view_warning layout, adds it to the parent only when
 * asked, and hands the root to bind. bind looks up each child by ID and builds the holder; a
 * missing child ends in a NullPointerException naming its resource.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewWarningBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button operationBtn;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final RelativeLayout warningLayout;

  @NonNull
  public final TextView warningText;

  public ViewWarningBinding(@NonNull RelativeLayout rootView, @NonNull Button operationBtn,
      @NonNull ImageView warningImage, @NonNull RelativeLayout warningLayout,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.operationBtn = operationBtn;
    this.warningImage = warningImage;
    this.warningLayout = warningLayout;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that addView below is the only attach step; parent
    // must be non-null when attachToParent is true or addView throws.
    View root = inflater.inflate(R.layout.view_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWarningBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends each failed lookup to one error path with id still holding the ID
    // that was not found, e.g. a missing warningText leaves id = R.id.warningText.
    missingId: {
      id = R.id.operationBtn;
      Button operationBtn = ViewBindings.findChildViewById(rootView, id);
      if (operationBtn == null) {
        break missingId;
      }

      id = R.id.warningImage;
      ImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      // warningLayout is the root itself, not a child, so it needs no lookup, and the cast fails
      // if the root is not a RelativeLayout.
      RelativeLayout warningLayout = (RelativeLayout) rootView;

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new ViewWarningBinding((RelativeLayout) rootView, operationBtn, warningImage,
          warningLayout, warningText);
    }
    // getResourceName turns the failing numeric ID into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
