/*
 * Wraps a view tree inflated from R.layout.publish_ai_title and exposes its LinearLayout root, a
 * TextView, an ImageView and a HorizontalScrollView as final fields. inflate builds the tree,
 * optionally adds it to a parent and delegates to bind. bind resolves the three children by ID in
 * order and throws if any one is absent.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * 【发布页】ai标题UI 
 */
public final class PublishAiTitleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView aiTitle;

  @NonNull
  public final ImageView refresh;

  @NonNull
  public final HorizontalScrollView scrollRoot;

  public PublishAiTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView aiTitle,
      @NonNull ImageView refresh, @NonNull HorizontalScrollView scrollRoot) {
    this.rootView = rootView;
    this.aiTitle = aiTitle;
    this.refresh = refresh;
    this.scrollRoot = scrollRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishAiTitleBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id left at the missing view's ID, which the
    // lines after the block report.
    missingId: {
      id = R.id.ai_title;
      TextView aiTitle = ViewBindings.findChildViewById(rootView, id);
      if (aiTitle == null) {
        break missingId;
      }

      id = R.id.refresh;
      ImageView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.scroll_root;
      HorizontalScrollView scrollRoot = ViewBindings.findChildViewById(rootView, id);
      if (scrollRoot == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails with
      // ClassCastException.
      return new PublishAiTitleBinding((LinearLayout) rootView, aiTitle, refresh, scrollRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PublishAiTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.publish_ai_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
