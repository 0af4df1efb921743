/*
 * Binds a product item layout whose RelativeLayout root contains an ImageView, a LinearLayout
 * container and four TextViews, all exposed as final fields. inflate creates the tree detached
 * from the parent, adds it to the parent only when asked, and then delegates to bind. bind
 * resolves the six children by ID in a fixed order. A complete set yields a binding, while the
 * first absent view stops the lookup and raises a NullPointerException naming its resource.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ProductItemFullLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivRecommendLabel;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvScoreOriginal;

  public ProductItemFullLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivRecommendLabel, @NonNull LinearLayout llContainer,
      @NonNull TextView tvDesc, @NonNull TextView tvPrice, @NonNull TextView tvScore,
      @NonNull TextView tvScoreOriginal) {
    this.rootView = rootView;
    this.ivRecommendLabel = ivRecommendLabel;
    this.llContainer = llContainer;
    this.tvDesc = tvDesc;
    this.tvPrice = tvPrice;
    this.tvScore = tvScore;
    this.tvScoreOriginal = tvScoreOriginal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductItemFullLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflated layout root as the return value, so bind receives that
    // root rather than the parent. When attachToParent is true, parent has to be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.product_item_full_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductItemFullLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup break straight to the error path. id always holds
    // the ID of the lookup being attempted, so if tvDesc is missing, for example, id equals
    // R.id.tv_desc when control leaves the block.
    missingId: {
      id = R.id.iv_recommend_label;
      ImageView ivRecommendLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivRecommendLabel == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.tv_score_original;
      TextView tvScoreOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tvScoreOriginal == null) {
        break missingId;
      }

      // Casting requires the root view to be a RelativeLayout; any other root type throws
      // ClassCastException here, after every child has already been found.
      return new ProductItemFullLayoutBinding((RelativeLayout) rootView, ivRecommendLabel,
          llContainer, tvDesc, tvPrice, tvScore, tvScoreOriginal);
    }
    // The missing view's numeric ID is resolved to its full resource name so the exception message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
