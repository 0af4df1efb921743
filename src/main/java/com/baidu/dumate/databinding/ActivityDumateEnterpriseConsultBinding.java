/*
 * Holds typed references to the views of the activity_dumate_enterprise_consult layout, so an
 * activity can reach them without repeated lookups. inflate builds the view tree without attaching
 * it, adds it to a parent if asked, and hands the root to bind. bind looks up each required child
 * by ID and wraps the three consult item subtrees in their own ItemDumateEnterpriseConsultBinding
 * objects. It then builds this object. The first child that is not found stops the lookups and
 * raises a NullPointerException naming that ID.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ActivityDumateEnterpriseConsultBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ItemDumateEnterpriseConsultBinding itemContactUs;

  @NonNull
  public final ItemDumateEnterpriseConsultBinding itemExpertConsult;

  @NonNull
  public final ItemDumateEnterpriseConsultBinding itemWechatConsult;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivEnterpriseGraph;

  @NonNull
  public final LinearLayout titleBar;

  /**
   * Only stores views that have already been resolved; it does no lookup and no null check, so
   * callers normally obtain instances through bind.
   */
  public ActivityDumateEnterpriseConsultBinding(@NonNull RelativeLayout rootView,
      @NonNull ItemDumateEnterpriseConsultBinding itemContactUs,
      @NonNull ItemDumateEnterpriseConsultBinding itemExpertConsult,
      @NonNull ItemDumateEnterpriseConsultBinding itemWechatConsult, @NonNull ImageView ivBack,
      @NonNull ImageView ivEnterpriseGraph, @NonNull LinearLayout titleBar) {
    this.rootView = rootView;
    this.itemContactUs = itemContactUs;
    this.itemExpertConsult = itemExpertConsult;
    this.itemWechatConsult = itemWechatConsult;
    this.ivBack = ivBack;
    this.ivEnterpriseGraph = ivEnterpriseGraph;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDumateEnterpriseConsultBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is unattached and the layout_*
    // attributes on the XML root are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDumateEnterpriseConsultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested, so the parent only
    // supplies layout params and the call returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_dumate_enterprise_consult, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDumateEnterpriseConsultBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break out of this block leaves id
    // holding exactly the ID that was not found.
    missingId: {
      id = R.id.itemContactUs;
      View itemContactUs = ViewBindings.findChildViewById(rootView, id);
      if (itemContactUs == null) {
        break missingId;
      }
      // The included item's root is wrapped in its own binding as soon as it is found, before the
      // next sibling lookup runs.
      ItemDumateEnterpriseConsultBinding binditemContactUs = ItemDumateEnterpriseConsultBinding.bind(itemContactUs);

      id = R.id.itemExpertConsult;
      View itemExpertConsult = ViewBindings.findChildViewById(rootView, id);
      if (itemExpertConsult == null) {
        break missingId;
      }
      ItemDumateEnterpriseConsultBinding binditemExpertConsult = ItemDumateEnterpriseConsultBinding.bind(itemExpertConsult);

      id = R.id.itemWechatConsult;
      View itemWechatConsult = ViewBindings.findChildViewById(rootView, id);
      if (itemWechatConsult == null) {
        break missingId;
      }
      ItemDumateEnterpriseConsultBinding binditemWechatConsult = ItemDumateEnterpriseConsultBinding.bind(itemWechatConsult);

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivEnterpriseGraph;
      ImageView ivEnterpriseGraph = ViewBindings.findChildViewById(rootView, id);
      if (ivEnterpriseGraph == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // throws ClassCastException here.
      return new ActivityDumateEnterpriseConsultBinding((RelativeLayout) rootView, binditemContactUs,
          binditemExpertConsult, binditemWechatConsult, ivBack, ivEnterpriseGraph, titleBar);
    }
    // Reached only through a break; getResourceName turns the numeric ID into a package:type/name
    // string, so a missing ivBack gives a message ending in id/ivBack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
