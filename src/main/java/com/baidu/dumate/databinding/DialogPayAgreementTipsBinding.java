/*
 * Inflates dialog_pay_agreement_tips and binds its RelativeLayout root and four TextViews into
 * final fields. Both inflate overloads create the view tree and pass it to bind. bind resolves the
 * views in a fixed order: allow, cancel, continue, title. It builds the holder only when every
 * lookup succeeds. Callers read the public fields to set text and click handling, and show
 * getRoot.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class DialogPayAgreementTipsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView tvAllowAgreement;

  @NonNull
  public final TextView tvCancelAgreement;

  @NonNull
  public final TextView tvContinuePay;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores views that bind has already checked; the constructor itself does no lookups or null
   * checks.
   */
  public DialogPayAgreementTipsBinding(@NonNull RelativeLayout root,
      @NonNull TextView tvAllowAgreement, @NonNull TextView tvCancelAgreement,
      @NonNull TextView tvContinuePay, @NonNull TextView tvTitle) {
    this.root = root;
    this.tvAllowAgreement = tvAllowAgreement;
    this.tvCancelAgreement = tvCancelAgreement;
    this.tvContinuePay = tvContinuePay;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogPayAgreementTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPayAgreementTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout params; attaching is left to the
    // explicit addView step.
    View root = inflater.inflate(R.layout.dialog_pay_agreement_tips, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because parent is dereferenced here without
      // a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayAgreementTipsBinding bind(@NonNull View rootView) {
    // Resolves each required child view; a missing one ends the block and throws below.
    int id;
    // Lookups stop at the first absent view, so if several IDs are missing only the earliest in
    // this order is reported.
    missingId: {
      id = R.id.tv_allow_agreement;
      TextView tvAllowAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAllowAgreement == null) {
        break missingId;
      }

      id = R.id.tv_cancel_agreement;
      TextView tvCancelAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelAgreement == null) {
        break missingId;
      }

      id = R.id.tv_continue_pay;
      TextView tvContinuePay = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuePay == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs the layout root to be a RelativeLayout, otherwise this line throws
      // ClassCastException.
      return new DialogPayAgreementTipsBinding((RelativeLayout) rootView, tvAllowAgreement,
          tvCancelAgreement, tvContinuePay, tvTitle);
    }
    // Example: if tv_allow_agreement and tv_cancel_agreement resolve but tv_continue_pay does not,
    // id equals R.id.tv_continue_pay here and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
