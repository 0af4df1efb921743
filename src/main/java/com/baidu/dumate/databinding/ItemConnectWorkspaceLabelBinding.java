/*
 * The root is a lone TextView kept in a public non-final field; getRoot returns its current value.
 */
package com.baidu.dumate.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemConnectWorkspaceLabelBinding implements ViewBinding {
  @NonNull
  public TextView root;

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }
}
