/*
 * Binds the main/sub operation item layout, exposing its RelativeLayout root, two images, a name
 * label, a ViewStub, and the root a second time as subLayout. inflate inflates detached and hands
 * off to bind, which looks up each child by id in a fixed order and throws on the first one
 * absent. The ViewStub reference lets callers inflate its deferred content later; the field keeps
 * the reference it was given at bind time.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewOperationItemMainSubBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView diamondKingNewIcon;

  @NonNull
  public final ImageView operationIcon;

  @NonNull
  public final TextView operationName;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final ViewStub viewStub;

  public ViewOperationItemMainSubBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView diamondKingNewIcon, @NonNull ImageView operationIcon,
      @NonNull TextView operationName, @NonNull RelativeLayout subLayout,
      @NonNull ViewStub viewStub) {
    this.rootView = rootView;
    this.diamondKingNewIcon = diamondKingNewIcon;
    this.operationIcon = operationIcon;
    this.operationName = operationName;
    this.subLayout = subLayout;
    this.viewStub = viewStub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOperationItemMainSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachToParent true with a null parent reaches
    // addView on null.
    View root = inflater.inflate(R.layout.view_operation_item_main_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOperationItemMainSubBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.diamond_king_new_icon;
      ImageView diamondKingNewIcon = ViewBindings.findChildViewById(rootView, id);
      if (diamondKingNewIcon == null) {
        break missingId;
      }

      id = R.id.operation_icon;
      ImageView operationIcon = ViewBindings.findChildViewById(rootView, id);
      if (operationIcon == null) {
        break missingId;
      }

      id = R.id.operation_name;
      TextView operationName = ViewBindings.findChildViewById(rootView, id);
      if (operationName == null) {
        break missingId;
      }

      // No lookup here: subLayout is the root view itself, so subLayout and rootView are the same
      // object, and the cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout subLayout = (RelativeLayout) rootView;

      id = R.id.view_stub;
      ViewStub viewStub = ViewBindings.findChildViewById(rootView, id);
      if (viewStub == null) {
        break missingId;
      }

      return new ViewOperationItemMainSubBinding((RelativeLayout) rootView, diamondKingNewIcon,
          operationIcon, operationName, subLayout, viewStub);
    }
    // id still holds the last id tried, e.g. view_stub when the first three lookups passed, and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
