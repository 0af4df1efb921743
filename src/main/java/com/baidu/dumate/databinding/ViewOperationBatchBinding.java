/*
 * Wraps the inflated operation-batch layout in a ViewBinding with typed references to its
 * RelativeLayout root, two images and three QuickEditOperationItemView children. Callers either
 * use inflate, which inflates the layout detached and delegates to bind, or call bind directly on
 * an already inflated tree. bind resolves each child by id, then hands them all to the
 * constructor. The binding only stores references and never queries the tree again, so it stays
 * tied to the hierarchy it was built from.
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

public final class ViewOperationBatchBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteItem;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final QuickEditOperationItemView mergeAbove;

  @NonNull
  public final QuickEditOperationItemView mergeBottom;

  @NonNull
  public final QuickEditOperationItemView split;

  public ViewOperationBatchBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteItem, @NonNull ImageView ivConfirm,
      @NonNull QuickEditOperationItemView mergeAbove,
      @NonNull QuickEditOperationItemView mergeBottom,
      @NonNull QuickEditOperationItemView split) {
    this.rootView = rootView;
    this.deleteItem = deleteItem;
    this.ivConfirm = ivConfirm;
    this.mergeAbove = mergeAbove;
    this.mergeBottom = mergeBottom;
    this.split = split;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOperationBatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false, so the parent only supplies layout params
    // and the view is attached by hand below; attachToParent true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_operation_batch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOperationBatchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    // Any failed lookup breaks straight to the error path with id still holding the id being
    // searched, e.g. if delete_item is found but iv_confirm is not, id is iv_confirm there.
    missingId: {
      id = R.id.delete_item;
      ImageView deleteItem = ViewBindings.findChildViewById(rootView, id);
      if (deleteItem == null) {
        break missingId;
      }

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

      id = R.id.split;
      QuickEditOperationItemView split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new ViewOperationBatchBinding((RelativeLayout) rootView, deleteItem, ivConfirm,
          mergeAbove, mergeBottom, split);
    }
    // getResourceName turns the numeric id into its resource name for the message, so callers see
    // a NullPointerException for any missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
