/*
 * Binds the progress-image layout, giving typed access to its RelativeLayout root and eight
 * children of mixed types, among them a SquareProgressView, a FrameLayout and a ConstraintLayout
 * container. inflate inflates detached and delegates to bind, which looks up all eight children by
 * id in declaration order and only then builds the binding. Every field is final and set once in
 * the constructor, so the binding reflects the tree as it was at bind time. Any child absent stops
 * bind with a NullPointerException naming that id.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.tzeditor.view.bd.SquareProgressView;

public final class ViewProgressImageviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Typed only as View, so widget-specific methods need a cast by the caller.
   */
  @NonNull
  public final View indicatorLine;

  @NonNull
  public final ImageView ivSad;

  @NonNull
  public final ImageView maskImage;

  @NonNull
  public final FrameLayout modifyCover;

  @NonNull
  public final ConstraintLayout rlTips;

  @NonNull
  public final SquareProgressView squareIndicator;

  @NonNull
  public final TextView tvTips;

  public ViewProgressImageviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull View indicatorLine, @NonNull ImageView ivSad,
      @NonNull ImageView maskImage, @NonNull FrameLayout modifyCover,
      @NonNull ConstraintLayout rlTips, @NonNull SquareProgressView squareIndicator,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.indicatorLine = indicatorLine;
    this.ivSad = ivSad;
    this.maskImage = maskImage;
    this.modifyCover = modifyCover;
    this.rlTips = rlTips;
    this.squareIndicator = squareIndicator;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressImageviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent true requires a non-null parent for the addView
    // call below.
    View root = inflater.inflate(R.layout.view_progress_imageview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressImageviewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    // Eight lookups run in a row; e.g. if modify_cover is missing, imageView through maskImage are
    // found first, the error names modify_cover, and the later ids are never checked.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.indicatorLine;
      View indicatorLine = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLine == null) {
        break missingId;
      }

      id = R.id.ivSad;
      ImageView ivSad = ViewBindings.findChildViewById(rootView, id);
      if (ivSad == null) {
        break missingId;
      }

      id = R.id.maskImage;
      ImageView maskImage = ViewBindings.findChildViewById(rootView, id);
      if (maskImage == null) {
        break missingId;
      }

      id = R.id.modify_cover;
      // Ids here mix camelCase and snake_case, so each constant must match the layout's spelling
      // exactly; a mismatch shows up as a missing view.
      FrameLayout modifyCover = ViewBindings.findChildViewById(rootView, id);
      if (modifyCover == null) {
        break missingId;
      }

      id = R.id.rlTips;
      ConstraintLayout rlTips = ViewBindings.findChildViewById(rootView, id);
      if (rlTips == null) {
        break missingId;
      }

      id = R.id.squareIndicator;
      SquareProgressView squareIndicator = ViewBindings.findChildViewById(rootView, id);
      if (squareIndicator == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // Only reached once all eight lookups returned non-null; the root cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new ViewProgressImageviewBinding((RelativeLayout) rootView, imageView, indicatorLine,
          ivSad, maskImage, modifyCover, rlTips, squareIndicator, tvTips);
    }
    // Turns the last attempted id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
