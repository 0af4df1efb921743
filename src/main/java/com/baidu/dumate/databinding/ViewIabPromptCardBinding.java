/*
 * Binds the view_iab_prompt_card layout to typed fields. inflate builds the layout and hands its
 * root to bind. bind checks that the description, icon and title views exist under that root and
 * returns them together in one binding object. The root must be an IabPromptCardView, and it is
 * stored twice, as rootView and as cardView.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.dumate.conversation.ui.view.IabPromptCardView;

public final class ViewIabPromptCardBinding implements ViewBinding {
  @NonNull
  public final IabPromptCardView rootView;

  /**
   * Same object as rootView, because bind casts the root once and passes it for both fields.
   */
  @NonNull
  public final IabPromptCardView cardView;

  @NonNull
  public final TextView iabPromptDesc;

  @NonNull
  public final ImageView iabPromptIcon;

  @NonNull
  public final TextView iabPromptTitle;

  public ViewIabPromptCardBinding(@NonNull IabPromptCardView rootView,
      @NonNull IabPromptCardView cardView, @NonNull TextView iabPromptDesc,
      @NonNull ImageView iabPromptIcon, @NonNull TextView iabPromptTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.iabPromptDesc = iabPromptDesc;
    this.iabPromptIcon = iabPromptIcon;
    this.iabPromptTitle = iabPromptTitle;
  }

  @Override
  @NonNull
  public IabPromptCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIabPromptCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout's own root rather than
    // parent. Parent still supplies layout params, and the attaching is then done by hand.
    View root = inflater.inflate(R.layout.view_iab_prompt_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIabPromptCardBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the layout root is any other view type.
    IabPromptCardView cardView = (IabPromptCardView) rootView;
    int id;
    // id is set before each lookup, so on break it names the first view not found. For example, a
    // missing icon leaves id at iab_prompt_icon, and the title is never searched.
    missingId: {
      id = R.id.iab_prompt_desc;
      TextView iabPromptDesc = ViewBindings.findChildViewById(rootView, R.id.iab_prompt_desc);
      if (iabPromptDesc == null) {
        break missingId;
      }
      id = R.id.iab_prompt_icon;
      ImageView iabPromptIcon = ViewBindings.findChildViewById(rootView, R.id.iab_prompt_icon);
      if (iabPromptIcon == null) {
        break missingId;
      }
      id = R.id.iab_prompt_title;
      TextView iabPromptTitle = ViewBindings.findChildViewById(rootView, R.id.iab_prompt_title);
      if (iabPromptTitle == null) {
        break missingId;
      }
      return new ViewIabPromptCardBinding((IabPromptCardView) rootView, cardView, iabPromptDesc, iabPromptIcon, iabPromptTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
