/*
 * Exposes a LinearLayout root through ViewBinding.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommonDialogBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns rootView typed as LinearLayout, so callers skip a cast.
    return rootView;
  }

}
