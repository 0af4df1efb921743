/*
 * Binds a layout whose RelativeLayout root holds two ImageViews and a TextView, exposed as final
 * fields. inflate builds the view tree, optionally attaches it, and passes the root to bind. bind
 * then looks up each child by ID in a fixed order, and either constructs the binding or throws
 * with the first ID it could not find.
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

public final class PaymentMethodItemLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final ImageView ivPayPlatform;

  @NonNull
  public final TextView tvPayPlatform;

  public PaymentMethodItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivCheckbox, @NonNull ImageView ivPayPlatform,
      @NonNull TextView tvPayPlatform) {
    this.rootView = rootView;
    this.ivCheckbox = ivCheckbox;
    this.ivPayPlatform = ivPayPlatform;
    this.tvPayPlatform = tvPayPlatform;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the layout's own root the returned view, so bind
    // searches the right tree. If attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.payment_method_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMethodItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after any break it still holds the ID of the child
    // that was missing.
    missingId: {
      id = R.id.iv_checkbox;
      ImageView ivCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.iv_pay_platform;
      ImageView ivPayPlatform = ViewBindings.findChildViewById(rootView, id);
      if (ivPayPlatform == null) {
        break missingId;
      }

      id = R.id.tv_pay_platform;
      TextView tvPayPlatform = ViewBindings.findChildViewById(rootView, id);
      if (tvPayPlatform == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; a root of any other view type fails this cast with
      // ClassCastException.
      return new PaymentMethodItemLayoutBinding((RelativeLayout) rootView, ivCheckbox,
          ivPayPlatform, tvPayPlatform);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the exception
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
