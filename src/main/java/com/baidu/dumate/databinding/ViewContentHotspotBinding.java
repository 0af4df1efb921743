/*
 * Holds typed references to the views of the view_content_hotspot layout, so callers can reach
 * them without their own findViewById calls. inflate builds the layout from
 * R.layout.view_content_hotspot and hands its root to bind. bind looks up fifteen child IDs in a
 * fixed order and stops at the first one that is absent, throwing with that ID's resource name.
 * Only when every lookup succeeds does bind call the constructor, which stores the root and all
 * children in final fields; getRoot then returns the root as a LinearLayout.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.tzeditor.view.bd.WarningViewSmall;
import com.baidu.tzeditor.view.hotspot.content.AIBeautifyBottomBar;

/**
 * A view binding class for the layout resource view_content_hotspot
 */
public final class ViewContentHotspotBinding implements ViewBinding {
    /**
     * The layout's root. bind casts the view it is given to LinearLayout, so a root of another
     * type fails there with ClassCastException and is never stored.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Found under R.id.bottom_bar. Like the other child fields, it is set once by the constructor
     * and this class never replaces it.
     */
    @NonNull
    public final AIBeautifyBottomBar bottomBar;

    /**
     * Field names do not follow the XML IDs one to one: this one comes from
     * R.id.card_empty_loading, and emptyIcon below comes from R.id.iv_empty.
     */
    @NonNull
    public final CardView emptyLoadingCard;

    @NonNull
    public final WarningViewSmall hotWarningView;

    @NonNull
    public final ImageView emptyIcon;

    @NonNull
    public final LinearLayout loginHolder;

    @NonNull
    public final LinearLayout titleLayout;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final RelativeLayout emptyHotContainer;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView emptyTitleText;

    @NonNull
    public final TextView inputText;

    @NonNull
    public final TextView loginText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView titleHintText;

    public ViewContentHotspotBinding(@NonNull LinearLayout rootView,
            @NonNull AIBeautifyBottomBar bottomBar, @NonNull CardView emptyLoadingCard,
            @NonNull WarningViewSmall hotWarningView, @NonNull ImageView emptyIcon,
            @NonNull LinearLayout loginHolder, @NonNull LinearLayout titleLayout,
            @NonNull RelativeLayout contentLayout, @NonNull RelativeLayout emptyHotContainer,
            @NonNull TextView contentText, @NonNull TextView emptyTitleText,
            @NonNull TextView inputText, @NonNull TextView loginText,
            @NonNull TextView subtitleText, @NonNull TextView titleText,
            @NonNull TextView titleHintText) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.emptyLoadingCard = emptyLoadingCard;
        this.hotWarningView = hotWarningView;
        this.emptyIcon = emptyIcon;
        this.loginHolder = loginHolder;
        this.titleLayout = titleLayout;
        this.contentLayout = contentLayout;
        this.emptyHotContainer = emptyHotContainer;
        this.contentText = contentText;
        this.emptyTitleText = emptyTitleText;
        this.inputText = inputText;
        this.loginText = loginText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.titleHintText = titleHintText;
    }

    /**
     * Satisfies ViewBinding with the narrower LinearLayout type, so callers get the root without a
     * cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Returns a binding whose views are already found. attachToParent decides only whether the new
     * root is also added to parent.
     */
    @NonNull
    public static ViewContentHotspotBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params suited to it. attachRoot is
        // false so that the root itself comes back to be bound, rather than the parent.
        View root = inflater.inflate(R.layout.view_content_hotspot, parent, false);
        // Attaching here, after inflation, keeps the value passed to bind the layout root
        // whichever way attachToParent is set.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view already built from this layout and does no inflating of its own.
     */
    @NonNull
    public static ViewContentHotspotBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that its last value survives the break and names
        // the view that could not be found.
        int id;
        // Each break leaves this block early and skips the return, falling through to the throw
        // below.
        missingId: {
            id = R.id.bottom_bar;
            // findChildViewById searches rootView's descendants. The result type comes from the
            // variable, so a view under this ID of another class fails with ClassCastException on
            // this line.
            AIBeautifyBottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.card_empty_loading;
            CardView emptyLoadingCard = ViewBindings.findChildViewById(rootView, id);
            if (emptyLoadingCard == null) {
                break missingId;
            }

            id = R.id.hot_warning_view;
            WarningViewSmall hotWarningView = ViewBindings.findChildViewById(rootView, id);
            if (hotWarningView == null) {
                break missingId;
            }

            // Lookups run in a fixed order and the first miss wins. If bottom_bar,
            // card_empty_loading and hot_warning_view are found but iv_empty is not, id holds
            // R.id.iv_empty at the break, and the later IDs are never checked.
            id = R.id.iv_empty;
            ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
            if (emptyIcon == null) {
                break missingId;
            }

            id = R.id.ll_login_holder;
            LinearLayout loginHolder = ViewBindings.findChildViewById(rootView, id);
            if (loginHolder == null) {
                break missingId;
            }

            id = R.id.ll_title;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.rl_content;
            RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.rl_empty_hot_container;
            RelativeLayout emptyHotContainer = ViewBindings.findChildViewById(rootView, id);
            if (emptyHotContainer == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.tv_empty_title;
            TextView emptyTitleText = ViewBindings.findChildViewById(rootView, id);
            if (emptyTitleText == null) {
                break missingId;
            }

            id = R.id.tv_input_text;
            TextView inputText = ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            id = R.id.tv_login;
            TextView loginText = ViewBindings.findChildViewById(rootView, id);
            if (loginText == null) {
                break missingId;
            }

            id = R.id.tv_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_title_hint;
            TextView titleHintText = ViewBindings.findChildViewById(rootView, id);
            if (titleHintText == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups returned a view, so no null reaches the
            // constructor.
            return new ViewContentHotspotBinding((LinearLayout) rootView, bottomBar,
                    emptyLoadingCard, hotWarningView, emptyIcon, loginHolder, titleLayout,
                    contentLayout, emptyHotContainer, contentText, emptyTitleText, inputText,
                    loginText, subtitleText, titleText, titleHintText);
        }
        // Turns the numeric ID into its full name, such as <package>:id/iv_empty in the case
        // above. An ID unknown to these resources would make this call throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports a missing view as a NullPointerException carrying that name, so the failure
        // points to the layout element rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
