/*
 * Binds the view_content_edit_hotspot layout to three typed child views under a RelativeLayout
 * root. inflate inflates without attaching, adds the root to parent when asked, and then calls
 * bind. bind resolves bottom_bar, et_content and rl_content in that order and throws
 * NullPointerException naming the first id not found. If all three are found, the constructor
 * stores them once in final fields.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.tzeditor.view.hotspot.content.AIBeautifyBottomBar;

public final class ViewContentEditHotspotBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * findChildViewById's generic result is assigned to this custom bar type, so a view of another
   * class under bottom_bar fails with ClassCastException in bind.
   */
  @NonNull
  public final AIBeautifyBottomBar bottomBar;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final RelativeLayout rlContent;

  public ViewContentEditHotspotBinding(@NonNull RelativeLayout rootView,
      @NonNull AIBeautifyBottomBar bottomBar, @NonNull EditText etContent,
      @NonNull RelativeLayout rlContent) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.etContent = etContent;
    this.rlContent = rlContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContentEditHotspotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_content_edit_hotspot, parent, false);
    // The root is attached before bind checks its children, and a null parent with attachToParent
    // true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContentEditHotspotBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      AIBeautifyBottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.rl_content;
      RelativeLayout rlContent = ViewBindings.findChildViewById(rootView, id);
      if (rlContent == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast assumes the layout root is a
      // RelativeLayout.
      return new ViewContentEditHotspotBinding((RelativeLayout) rootView, bottomBar, etContent,
          rlContent);
    }
    // The exception message uses the full resource name of the first missing id, e.g. the
    // et_content entry when the edit field is absent but bottom_bar is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
