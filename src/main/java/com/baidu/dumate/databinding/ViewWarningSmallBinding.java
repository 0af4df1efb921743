/*
 * Binds the view_warning_small layout, a RelativeLayout root with one image and two texts, to
 * typed fields. inflate builds the tree without attaching it, adds it to parent only when
 * attachToParent is true, then calls bind. bind resolves each child by ID and throws a
 * NullPointerException naming the first one absent.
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

public final class ViewWarningSmallBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final TextView warningText;

  @NonNull
  public final TextView warningText2;

  public ViewWarningSmallBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView warningImage, @NonNull TextView warningText,
      @NonNull TextView warningText2) {
    this.rootView = rootView;
    this.warningImage = warningImage;
    this.warningText = warningText;
    this.warningText2 = warningText2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWarningSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but unattached lets root get layout params from that parent while
    // leaving attachment to addView; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.view_warning_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWarningSmallBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that on break it names the failing child, e.g. a missing
    // warningText2 reports R.id.warningText2.
    missingId: {
      id = R.id.warningImage;
      ImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      id = R.id.warningText2;
      TextView warningText2 = ViewBindings.findChildViewById(rootView, id);
      if (warningText2 == null) {
        break missingId;
      }

      return new ViewWarningSmallBinding((RelativeLayout) rootView, warningImage, warningText,
          warningText2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
