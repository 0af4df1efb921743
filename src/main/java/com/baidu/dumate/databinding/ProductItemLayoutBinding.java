/*
 * Wraps a view tree inflated from R.layout.product_item_layout and exposes its RelativeLayout root
 * and four child views as final fields, so callers skip repeated lookups. inflate builds the tree,
 * may attach it to a parent, then hands it to bind. bind finds each child by ID in a fixed order
 * and builds the binding only when all four exist.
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

/**
 * 商品条目 
 */
public final class ProductItemLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivRecommendLabel;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvScore;

  public ProductItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivRecommendLabel, @NonNull LinearLayout llContainer,
      @NonNull TextView tvPrice, @NonNull TextView tvScore) {
    this.rootView = rootView;
    this.ivRecommendLabel = ivRecommendLabel;
    this.llContainer = llContainer;
    this.tvPrice = tvPrice;
    this.tvScore = tvScore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the missing view's
    // ID, so the one error path below covers all four lookups.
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

      // The root is cast to RelativeLayout, so a root of any other type throws ClassCastException
      // here.
      return new ProductItemLayoutBinding((RelativeLayout) rootView, ivRecommendLabel, llContainer,
          tvPrice, tvScore);
    }
    // getResourceName turns the stored numeric ID into its readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProductItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so parent only supplies layout params; the manual addView
    // below requires a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.product_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
