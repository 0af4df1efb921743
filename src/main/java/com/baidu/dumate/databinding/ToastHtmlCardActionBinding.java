/*
 * Wraps a TextView root; getRoot returns the public rootView field as a caller last assigned it.
 */
package com.baidu.dumate.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ToastHtmlCardActionBinding implements ViewBinding {
  @NonNull
  public TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
