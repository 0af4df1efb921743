/*
 * Binds the quick-edit operation panel: a RelativeLayout root with a confirm image and four
 * QuickEditOperationItemView children. Callers go through inflate, which inflates detached and
 * delegates to bind, or call bind on an already inflated tree. bind looks up the children in a
 * fixed order and stops at the first one absent, so a layout lacking several ids reports only the
 * earliest in that order. Once built, the binding is a set of final references and does no further
 * lookups.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.tzeditor.view.bd.QuickEditOperationItemView;

public final class ViewOperationQuickEditBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final QuickEditOperationItemView mergeAbove;

  @NonNull
  public final QuickEditOperationItemView mergeBottom;

  @NonNull
  public final QuickEditOperationItemView replace;

  @NonNull
  public final QuickEditOperationItemView split;

  public ViewOperationQuickEditBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivConfirm, @NonNull QuickEditOperationItemView mergeAbove,
      @NonNull QuickEditOperationItemView mergeBottom, @NonNull QuickEditOperationItemView replace,
      @NonNull QuickEditOperationItemView split) {
    this.rootView = rootView;
    this.ivConfirm = ivConfirm;
    this.mergeAbove = mergeAbove;
    this.mergeBottom = mergeBottom;
    this.replace = replace;
    this.split = split;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOperationQuickEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the parent's layout params without adding the view twice; a null
    // parent with attachToParent true would reach addView on null.
    View root = inflater.inflate(R.layout.view_operation_quick_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOperationQuickEditBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    // Lookup order is iv_confirm, merge_above, merge_bottom, replace, split; if both replace and
    // split are absent, only replace is reported.
    missingId: {
      id = R.id.iv_confirm;
      ImageView ivConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirm == null) {
        break missingId;
      }

      id = R.id.merge_above;
      QuickEditOperationItemView mergeAbove = ViewBindings.findChildViewById(rootView, id);
      if (mergeAbove == null) {
        break missingId;
      }

      id = R.id.merge_bottom;
      QuickEditOperationItemView mergeBottom = ViewBindings.findChildViewById(rootView, id);
      if (mergeBottom == null) {
        break missingId;
      }

      id = R.id.replace;
      QuickEditOperationItemView replace = ViewBindings.findChildViewById(rootView, id);
      if (replace == null) {
        break missingId;
      }

      id = R.id.split;
      QuickEditOperationItemView split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      // All five children were found; the root cast assumes a RelativeLayout root and throws
      // ClassCastException otherwise.
      return new ViewOperationQuickEditBinding((RelativeLayout) rootView, ivConfirm, mergeAbove,
          mergeBottom, replace, split);
    }
    // getResourceName converts the stored id to its resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
