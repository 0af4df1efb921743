/*
 * Binds a tab item layout, rooted at a RelativeLayout, to typed references for five child views: a
 * selection indicator, an update-tips view, a count text, a tip container and a title text.
 * inflate builds the tree from R.layout.edit_view_tab_item and passes it to bind. bind looks up
 * each child by id and returns a holder with final fields, and its getRoot returns the root.
 * Callers can also call bind directly on a view they already have.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class EditViewTabItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView selectedIndicator;

  @NonNull
  public final View tabRecommendUpdateTips;

  @NonNull
  public final TextView tvTabCount;

  @NonNull
  public final FrameLayout tvTabTipRoot;

  @NonNull
  public final TextView tvTabTitle;

  public EditViewTabItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView selectedIndicator, @NonNull View tabRecommendUpdateTips,
      @NonNull TextView tvTabCount, @NonNull FrameLayout tvTabTipRoot,
      @NonNull TextView tvTabTitle) {
    this.rootView = rootView;
    this.selectedIndicator = selectedIndicator;
    this.tabRecommendUpdateTips = tabRecommendUpdateTips;
    this.tvTabCount = tvTabCount;
    this.tvTabTipRoot = tvTabTipRoot;
    this.tvTabTitle = tvTabTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditViewTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent, if given, supply the LayoutParams, while
    // the add itself is done explicitly below. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.edit_view_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditViewTabItemBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing child can be reported by name.
    int id;
    // Children are looked up in a fixed order, and the first null breaks out of this block, so id
    // then holds only that missing id. For example, if tv_tab_count is absent, the two later
    // lookups never run.
    missingId: {
      id = R.id.selected_indicator;
      ImageView selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      id = R.id.tab_recommend_update_tips;
      View tabRecommendUpdateTips = ViewBindings.findChildViewById(rootView, id);
      if (tabRecommendUpdateTips == null) {
        break missingId;
      }

      id = R.id.tv_tab_count;
      TextView tvTabCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCount == null) {
        break missingId;
      }

      id = R.id.tv_tab_tip_root;
      FrameLayout tvTabTipRoot = ViewBindings.findChildViewById(rootView, id);
      if (tvTabTipRoot == null) {
        break missingId;
      }

      id = R.id.tv_tab_title;
      TextView tvTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTabTitle == null) {
        break missingId;
      }

      // The cast requires the bound root to be a RelativeLayout; any other view type throws
      // ClassCastException here.
      return new EditViewTabItemBinding((RelativeLayout) rootView, selectedIndicator,
          tabRecommendUpdateTips, tvTabCount, tvTabTipRoot, tvTabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
