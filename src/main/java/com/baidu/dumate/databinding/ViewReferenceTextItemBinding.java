/*
 * Binds the reference-text item layout: a RelativeLayout root containing a close image, an inner
 * RelativeLayout, the reference TextView and a CardView. inflate inflates detached and delegates
 * to bind; bind resolves each child by id in order, throws a NullPointerException naming the first
 * one missing, and otherwise constructs the binding.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewReferenceTextItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * findChildViewById searches only below the root, so rlRoot is a descendant and never rootView
   * itself.
   */
  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final TextView tvReferenceText;

  @NonNull
  public final CardView vwCard;

  public ViewReferenceTextItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivClose,
      @NonNull RelativeLayout rlRoot, @NonNull TextView tvReferenceText,
      @NonNull CardView vwCard) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.rlRoot = rlRoot;
    this.tvReferenceText = tvReferenceText;
    this.vwCard = vwCard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewReferenceTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent true reaches addView on null; otherwise the view stays
    // detached.
    View root = inflater.inflate(R.layout.view_reference_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewReferenceTextItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rl_root;
      RelativeLayout rlRoot = ViewBindings.findChildViewById(rootView, id);
      if (rlRoot == null) {
        break missingId;
      }

      id = R.id.tv_reference_text;
      TextView tvReferenceText = ViewBindings.findChildViewById(rootView, id);
      if (tvReferenceText == null) {
        break missingId;
      }

      id = R.id.vw_card;
      CardView vwCard = ViewBindings.findChildViewById(rootView, id);
      if (vwCard == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast assumes a RelativeLayout root and
      // throws ClassCastException otherwise.
      return new ViewReferenceTextItemBinding((RelativeLayout) rootView, ivClose, rlRoot,
          tvReferenceText, vwCard);
    }
    // If only vw_card is absent, id is vw_card here and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
