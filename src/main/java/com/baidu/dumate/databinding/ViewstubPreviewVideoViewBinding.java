/*
 * Wraps an ExoPlayer PlayerView as the binding root; rootView is public and unset here, so it must
 * be assigned before getRoot.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;

public final class ViewstubPreviewVideoViewBinding implements ViewBinding {
  @NonNull
  public PlayerView rootView;

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }
}
