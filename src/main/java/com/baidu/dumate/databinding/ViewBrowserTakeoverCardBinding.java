/*
 * Binds the browser takeover card layout to typed fields: inflate builds the tree from
 * R.layout.view_browser_takeover_card and passes it to bind, which finds the button, description
 * and title TextViews by ID and casts the root itself to BrowserTakeoverCardView. All fields are
 * final, so one binding stays tied to one view tree.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.dumate.conversation.ui.view.BrowserTakeoverCardView;

public final class ViewBrowserTakeoverCardBinding implements ViewBinding {
  @NonNull
  public final BrowserTakeoverCardView rootView;

  @NonNull
  public final TextView takeoverButton;

  @NonNull
  public final BrowserTakeoverCardView takeoverCard;

  @NonNull
  public final TextView takeoverDesc;

  @NonNull
  public final TextView takeoverTitle;

  public ViewBrowserTakeoverCardBinding(@NonNull BrowserTakeoverCardView rootView,
      @NonNull TextView takeoverButton, @NonNull BrowserTakeoverCardView takeoverCard,
      @NonNull TextView takeoverDesc, @NonNull TextView takeoverTitle) {
    this.rootView = rootView;
    this.takeoverButton = takeoverButton;
    this.takeoverCard = takeoverCard;
    this.takeoverDesc = takeoverDesc;
    this.takeoverTitle = takeoverTitle;
  }

  @Override
  @NonNull
  public BrowserTakeoverCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBrowserTakeoverCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned root is the card itself, while the parent still supplies
    // the layout params.
    View root = inflater.inflate(R.layout.view_browser_takeover_card, parent, false);
    if (attachToParent) {
      // Attaching happens only on request; a caller passing true must also pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBrowserTakeoverCardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before searching, so breaking out of this labelled block leaves id
    // naming the first view not found.
    missingId: {
      id = R.id.browser_takeover_button;
      TextView takeoverButton = ViewBindings.findChildViewById(rootView, id);
      if (takeoverButton == null) {
        break missingId;
      }

      // The card field is the root itself, so bind throws ClassCastException when the root is not
      // a BrowserTakeoverCardView.
      BrowserTakeoverCardView takeoverCard = (BrowserTakeoverCardView) rootView;

      id = R.id.browser_takeover_desc;
      TextView takeoverDesc = ViewBindings.findChildViewById(rootView, id);
      if (takeoverDesc == null) {
        break missingId;
      }

      id = R.id.browser_takeover_title;
      TextView takeoverTitle = ViewBindings.findChildViewById(rootView, id);
      if (takeoverTitle == null) {
        break missingId;
      }

      return new ViewBrowserTakeoverCardBinding((BrowserTakeoverCardView) rootView, takeoverButton,
          takeoverCard, takeoverDesc, takeoverTitle);
    }
    // Builds the message from the full resource name of the ID held when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
