/*
 * Inflates dialog_pay_success and binds its LinearLayout root, two TextViews and a plain divider
 * View into final fields. Both inflate overloads lead to bind. bind resolves tv_i_know,
 * tv_success_tips and v_title_line in that order and builds the holder only if all three exist.
 * Otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class DialogPaySuccessBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvIKnow;

  @NonNull
  public final TextView tvSuccessTips;

  /**
   * Bound from R.id.v_title_line; the field name drops the v_ prefix, so search by that ID when
   * tracing it in the layout.
   */
  @NonNull
  public final View titleLine;

  /**
   * Views are stored as given; any null check happens earlier in bind, not here.
   */
  public DialogPaySuccessBinding(@NonNull LinearLayout root, @NonNull TextView tvIKnow,
      @NonNull TextView tvSuccessTips, @NonNull View titleLine) {
    this.root = root;
    this.tvIKnow = tvIKnow;
    this.tvSuccessTips = tvSuccessTips;
    this.titleLine = titleLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogPaySuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPaySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means parent only shapes layout params; adding it is the separate step
    // below.
    View root = inflater.inflate(R.layout.dialog_pay_success, parent, false);
    if (attachToParent) {
      // parent is used without a null check, so attachToParent true needs a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPaySuccessBinding bind(@NonNull View rootView) {
    // Resolves each required child view; a missing one ends the block and throws below.
    int id;
    missingId: {
      id = R.id.tv_i_know;
      TextView tvIKnow = ViewBindings.findChildViewById(rootView, id);
      if (tvIKnow == null) {
        break missingId;
      }

      id = R.id.tv_success_tips;
      TextView tvSuccessTips = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessTips == null) {
        break missingId;
      }

      id = R.id.v_title_line;
      // Typed as View, so any view class under this ID is accepted; only its absence causes a
      // failure.
      View titleLine = ViewBindings.findChildViewById(rootView, id);
      if (titleLine == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new DialogPaySuccessBinding((LinearLayout) rootView, tvIKnow, tvSuccessTips,
          titleLine);
    }
    // Example: if tv_i_know resolves but tv_success_tips does not, id is R.id.tv_success_tips and
    // the message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
