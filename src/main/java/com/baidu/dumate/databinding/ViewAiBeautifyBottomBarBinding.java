/*
 * Binds the bottom-bar layout's views to typed final fields. inflate inflates
 * view_ai_beautify_bottom_bar without attaching it, adds it to parent when asked, and then passes
 * the root to bind. bind looks up fourteen child views by id in a fixed order. The first one that
 * is missing stops the search with a NullPointerException naming that id's resource. Otherwise
 * every view, together with the root cast to RelativeLayout, goes to the constructor, which stores
 * each reference once; the binding holds no other state.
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
 * Typed holder for the bar's views, so callers use fields instead of repeated findViewById calls;
 * every field is final and fixed at construction.
 */
public final class ViewAiBeautifyBottomBarBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to RelativeLayout, so a layout
   * whose root is of another type fails there with ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout hotsPotBottomCoin;

  @NonNull
  public final TextView importCaptionCount;

  @NonNull
  public final ImageView ivAiScript;

  @NonNull
  public final ImageView ivBetaLabel;

  @NonNull
  public final RelativeLayout rlAiScript;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RelativeLayout rlLinkExtract;

  @NonNull
  public final RelativeLayout rlTextOptimize;

  @NonNull
  public final RelativeLayout rlVideoExtract;

  @NonNull
  public final TextView tvHotsPotBottomCoin;

  @NonNull
  public final TextView tvLinkExtract;

  @NonNull
  public final TextView tvTextCount;

  @NonNull
  public final TextView tvTextOptimize;

  @NonNull
  public final TextView tvVideoExtract;

  /**
   * Assigns the given references as they are without checking them, so a caller other than bind
   * must itself supply the non-null views the annotations promise.
   */
  public ViewAiBeautifyBottomBarBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout hotsPotBottomCoin, @NonNull TextView importCaptionCount,
      @NonNull ImageView ivAiScript, @NonNull ImageView ivBetaLabel,
      @NonNull RelativeLayout rlAiScript, @NonNull RelativeLayout rlBottom,
      @NonNull RelativeLayout rlLinkExtract, @NonNull RelativeLayout rlTextOptimize,
      @NonNull RelativeLayout rlVideoExtract, @NonNull TextView tvHotsPotBottomCoin,
      @NonNull TextView tvLinkExtract, @NonNull TextView tvTextCount,
      @NonNull TextView tvTextOptimize, @NonNull TextView tvVideoExtract) {
    this.rootView = rootView;
    this.hotsPotBottomCoin = hotsPotBottomCoin;
    this.importCaptionCount = importCaptionCount;
    this.ivAiScript = ivAiScript;
    this.ivBetaLabel = ivBetaLabel;
    this.rlAiScript = rlAiScript;
    this.rlBottom = rlBottom;
    this.rlLinkExtract = rlLinkExtract;
    this.rlTextOptimize = rlTextOptimize;
    this.rlVideoExtract = rlVideoExtract;
    this.tvHotsPotBottomCoin = tvHotsPotBottomCoin;
    this.tvLinkExtract = tvLinkExtract;
    this.tvTextCount = tvTextCount;
    this.tvTextOptimize = tvTextOptimize;
    this.tvVideoExtract = tvVideoExtract;
  }

  /**
   * Returns the same view that bind received, which is the one to add to or remove from a
   * container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater gets attachToParent false, so parent only supplies layout parameters for the
   * root; with attachToParent true a null parent makes addView throw NullPointerException.
   */
  @NonNull
  public static ViewAiBeautifyBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ai_beautify_bottom_bar, parent, false);
    // The root is added before bind runs, so a layout missing a required id throws below even
    // though the root is already in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById on the root's children; the lookup order
   * decides which id is reported when several are absent, e.g. with both rl_bottom and
   * tv_text_count missing the message names rl_bottom because it is checked first.
   */
  @NonNull
  public static ViewAiBeautifyBottomBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so at any break it already holds the id of the view that
      // failed.
      id = R.id.hots_pot_bottom_coin;
      LinearLayout hotsPotBottomCoin = ViewBindings.findChildViewById(rootView, id);
      if (hotsPotBottomCoin == null) {
        break missingId;
      }

      id = R.id.import_caption_count;
      TextView importCaptionCount = ViewBindings.findChildViewById(rootView, id);
      if (importCaptionCount == null) {
        break missingId;
      }

      id = R.id.iv_ai_script;
      ImageView ivAiScript = ViewBindings.findChildViewById(rootView, id);
      if (ivAiScript == null) {
        break missingId;
      }

      id = R.id.iv_beta_label;
      ImageView ivBetaLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivBetaLabel == null) {
        break missingId;
      }

      id = R.id.rl_ai_script;
      RelativeLayout rlAiScript = ViewBindings.findChildViewById(rootView, id);
      if (rlAiScript == null) {
        break missingId;
      }

      id = R.id.rl_bottom;
      RelativeLayout rlBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rl_link_extract;
      RelativeLayout rlLinkExtract = ViewBindings.findChildViewById(rootView, id);
      if (rlLinkExtract == null) {
        break missingId;
      }

      id = R.id.rl_text_optimize;
      RelativeLayout rlTextOptimize = ViewBindings.findChildViewById(rootView, id);
      if (rlTextOptimize == null) {
        break missingId;
      }

      id = R.id.rl_video_extract;
      RelativeLayout rlVideoExtract = ViewBindings.findChildViewById(rootView, id);
      if (rlVideoExtract == null) {
        break missingId;
      }

      id = R.id.tv_hots_pot_bottom_coin;
      TextView tvHotsPotBottomCoin = ViewBindings.findChildViewById(rootView, id);
      if (tvHotsPotBottomCoin == null) {
        break missingId;
      }

      id = R.id.tv_link_extract;
      TextView tvLinkExtract = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkExtract == null) {
        break missingId;
      }

      id = R.id.tv_text_count;
      TextView tvTextCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTextCount == null) {
        break missingId;
      }

      id = R.id.tv_text_optimize;
      TextView tvTextOptimize = ViewBindings.findChildViewById(rootView, id);
      if (tvTextOptimize == null) {
        break missingId;
      }

      id = R.id.tv_video_extract;
      TextView tvVideoExtract = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoExtract == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned a view, so no field of the result is null.
      return new ViewAiBeautifyBottomBarBinding((RelativeLayout) rootView, hotsPotBottomCoin,
          importCaptionCount, ivAiScript, ivBetaLabel, rlAiScript, rlBottom, rlLinkExtract,
          rlTextOptimize, rlVideoExtract, tvHotsPotBottomCoin, tvLinkExtract, tvTextCount,
          tvTextOptimize, tvVideoExtract);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message, and
    // it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in an exception rather than a partly filled binding, so callers never
    // see a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
