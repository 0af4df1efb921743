/*
 * Binds the quick-edit operation item layout, a ConstraintLayout root holding an icon and a name
 * label. inflate inflates detached, optionally attaches, and delegates to bind, which resolves the
 * two children by id and constructs the binding; either child missing ends in a
 * NullPointerException naming that id.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewOperationItemQuickEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView operationName;

  public ViewOperationItemQuickEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull TextView operationName) {
    this.rootView = rootView;
    this.icon = icon;
    this.operationName = operationName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOperationItemQuickEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_operation_item_quick_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOperationItemQuickEditBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.operation_name;
      TextView operationName = ViewBindings.findChildViewById(rootView, id);
      if (operationName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, else the cast throws ClassCastException before any
      // binding is returned.
      return new ViewOperationItemQuickEditBinding((ConstraintLayout) rootView, icon,
          operationName);
    }
    // If icon was found but operation_name was not, id is operation_name here, so the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
