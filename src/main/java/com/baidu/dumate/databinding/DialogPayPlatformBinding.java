/*
 * Inflates dialog_pay_platform and binds its RelativeLayout root together with thirteen child
 * views in final fields. The children are a CardView, two ImageViews, a LinearLayout, two
 * RelativeLayouts, two RecyclerViews and five TextViews. Both inflate overloads build the tree and
 * delegate to bind. bind resolves each child by ID in declaration order and constructs the holder
 * only after all thirteen are found. Otherwise it throws a NullPointerException naming the first
 * missing ID. Callers use the two RecyclerViews for goods and pay methods, plus the agreement and
 * close views, through these public fields.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class DialogPayPlatformBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CardView cardConfirmPay;

  @NonNull
  public final ImageView ivAgreementCheckbox;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final RelativeLayout rlAgreement;

  @NonNull
  public final RelativeLayout rlClose;

  @NonNull
  public final RecyclerView rvGoods;

  @NonNull
  public final RecyclerView rvPayMethod;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvAgreementHighlight;

  /**
   * Despite the tv prefix this field is an ImageView, bound from R.id.tv_close; code must treat it
   * as an image, not text.
   */
  @NonNull
  public final ImageView tvClose;

  @NonNull
  public final TextView tvConfirmPay;

  @NonNull
  public final TextView tvPayMethod;

  @NonNull
  public final TextView tvPayTitle;

  /**
   * Parameter order must match the argument order in bind; swapping two views of the same type
   * would compile but bind the wrong views.
   */
  public DialogPayPlatformBinding(@NonNull RelativeLayout root, @NonNull CardView cardConfirmPay,
      @NonNull ImageView ivAgreementCheckbox, @NonNull LinearLayout llAgreement,
      @NonNull RelativeLayout rlAgreement, @NonNull RelativeLayout rlClose,
      @NonNull RecyclerView rvGoods, @NonNull RecyclerView rvPayMethod,
      @NonNull TextView tvAgreement, @NonNull TextView tvAgreementHighlight,
      @NonNull ImageView tvClose, @NonNull TextView tvConfirmPay, @NonNull TextView tvPayMethod,
      @NonNull TextView tvPayTitle) {
    this.root = root;
    this.cardConfirmPay = cardConfirmPay;
    this.ivAgreementCheckbox = ivAgreementCheckbox;
    this.llAgreement = llAgreement;
    this.rlAgreement = rlAgreement;
    this.rlClose = rlClose;
    this.rvGoods = rvGoods;
    this.rvPayMethod = rvPayMethod;
    this.tvAgreement = tvAgreement;
    this.tvAgreementHighlight = tvAgreementHighlight;
    this.tvClose = tvClose;
    this.tvConfirmPay = tvConfirmPay;
    this.tvPayMethod = tvPayMethod;
    this.tvPayTitle = tvPayTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogPayPlatformBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPayPlatformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent contributes only layout params; the view is added afterwards
    // if requested.
    View root = inflater.inflate(R.layout.dialog_pay_platform, parent, false);
    if (attachToParent) {
      // This dereferences parent, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayPlatformBinding bind(@NonNull View rootView) {
    // Resolves each required child view; a missing one ends the block and throws below.
    int id;
    // Order runs from card_confirm_pay to tv_pay_title. With both rv_goods and tv_agreement
    // missing, only rv_goods is reported because the block exits at the first failure.
    missingId: {
      id = R.id.card_confirm_pay;
      CardView cardConfirmPay = ViewBindings.findChildViewById(rootView, id);
      if (cardConfirmPay == null) {
        break missingId;
      }

      id = R.id.iv_agreement_checkbox;
      ImageView ivAgreementCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivAgreementCheckbox == null) {
        break missingId;
      }

      id = R.id.ll_agreement;
      LinearLayout llAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAgreement == null) {
        break missingId;
      }

      id = R.id.rl_agreement;
      RelativeLayout rlAgreement = ViewBindings.findChildViewById(rootView, id);
      if (rlAgreement == null) {
        break missingId;
      }

      id = R.id.rl_close;
      RelativeLayout rlClose = ViewBindings.findChildViewById(rootView, id);
      if (rlClose == null) {
        break missingId;
      }

      id = R.id.rv_goods;
      // findChildViewById is generic and the result is cast to the declared type. If the layout
      // puts a different view class under this ID, a ClassCastException replaces the missing-ID
      // path.
      RecyclerView rvGoods = ViewBindings.findChildViewById(rootView, id);
      if (rvGoods == null) {
        break missingId;
      }

      id = R.id.rv_pay_method;
      RecyclerView rvPayMethod = ViewBindings.findChildViewById(rootView, id);
      if (rvPayMethod == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_agreement_highlight;
      TextView tvAgreementHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementHighlight == null) {
        break missingId;
      }

      id = R.id.tv_close;
      // The lookup result is assigned to ImageView, so the layout's tv_close element must be an
      // ImageView or a subclass.
      ImageView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_confirm_pay;
      TextView tvConfirmPay = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmPay == null) {
        break missingId;
      }

      id = R.id.tv_pay_method;
      TextView tvPayMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvPayMethod == null) {
        break missingId;
      }

      id = R.id.tv_pay_title;
      TextView tvPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly, and rootView is cast to
      // RelativeLayout, which must be the layout's root type.
      return new DialogPayPlatformBinding((RelativeLayout) rootView, cardConfirmPay,
          ivAgreementCheckbox, llAgreement, rlAgreement, rlClose, rvGoods, rvPayMethod, tvAgreement,
          tvAgreementHighlight, tvClose, tvConfirmPay, tvPayMethod, tvPayTitle);
    }
    // id holds whichever ID failed, e.g. R.id.rl_close if the first four lookups succeeded, and
    // getResourceName yields its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
