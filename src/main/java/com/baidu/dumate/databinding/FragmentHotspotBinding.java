/*
 * Exposes a PullToRefreshAndPushToLoadView from the tzeditor view package as this binding's root;
 * getRoot returns whatever the public rootView field holds.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.view.PullToRefreshAndPushToLoadView;

public final class FragmentHotspotBinding implements ViewBinding {
  @NonNull
  public PullToRefreshAndPushToLoadView rootView;

  @Override
  @NonNull
  public PullToRefreshAndPushToLoadView getRoot() {
    return rootView;
  }
}
