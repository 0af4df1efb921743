/*
 * Binds the view_draft_item layout, a LinearLayout root with nine required child views. bind walks
 * the IDs in a set order and jumps out of a labeled block at the first one it cannot find,
 * throwing with that ID's resource name; otherwise it passes every view to the constructor.
 * inflate builds the layout from R.layout.view_draft_item and then delegates to bind, so both
 * entry points end in the same checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * A view binding class for the layout resource view_draft_item
 */
public final class ViewDraftItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView draftIcon;

    /**
     * Unlike ViewDraftEntranceItemBinding, this item also requires draftMain, draftSelect and
     * rlMoreIconView; a layout lacking any of them fails in bind.
     */
    @NonNull
    public final LinearLayout draftMain;

    @NonNull
    public final TextView draftSelect;

    @NonNull
    public final ImageView moreIcon;

    /**
     * Comes from R.id.rlMoreIconView. The ImageView under R.id.moreIcon is a separate field,
     * moreIcon, and both must exist.
     */
    @NonNull
    public final RelativeLayout moreIconLayout;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView updateTimeText;

    /**
     * Plain assignment of ten views. The constructor adds no lookups or checks of its own, so it
     * can also be called directly with views obtained some other way.
     */
    public ViewDraftItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView draftIcon,
            @NonNull LinearLayout draftMain, @NonNull TextView draftSelect,
            @NonNull ImageView moreIcon, @NonNull RelativeLayout moreIconLayout,
            @NonNull TextView durationText, @NonNull TextView sizeText, @NonNull TextView titleText,
            @NonNull TextView updateTimeText) {
        this.rootView = rootView;
        this.draftIcon = draftIcon;
        this.draftMain = draftMain;
        this.draftSelect = draftSelect;
        this.moreIcon = moreIcon;
        this.moreIconLayout = moreIconLayout;
        this.durationText = durationText;
        this.sizeText = sizeText;
        this.titleText = titleText;
        this.updateTimeText = updateTimeText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDraftItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached so that the returned View is the LinearLayout itself,
        // which bind then casts.
        View root = inflater.inflate(R.layout.view_draft_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the root built from this layout: the child search starts below it, and the
     * final cast requires a LinearLayout.
     */
    @NonNull
    public static ViewDraftItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Order matters only for reporting: with several views absent, the first one in this
            // sequence is the one named.
            id = R.id.draftIcon;
            ImageView draftIcon = ViewBindings.findChildViewById(rootView, id);
            if (draftIcon == null) {
                break missingId;
            }

            id = R.id.draftMain;
            LinearLayout draftMain = ViewBindings.findChildViewById(rootView, id);
            if (draftMain == null) {
                break missingId;
            }

            id = R.id.draftSelect;
            TextView draftSelect = ViewBindings.findChildViewById(rootView, id);
            if (draftSelect == null) {
                break missingId;
            }

            id = R.id.moreIcon;
            ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
            if (moreIcon == null) {
                break missingId;
            }

            // Example of the stop-at-first-miss rule: with draftIcon, draftMain, draftSelect and
            // moreIcon present but rlMoreIconView absent, id is R.id.rlMoreIconView when the break
            // runs, and the four text views are never looked up.
            id = R.id.rlMoreIconView;
            RelativeLayout moreIconLayout = ViewBindings.findChildViewById(rootView, id);
            if (moreIconLayout == null) {
                break missingId;
            }

            id = R.id.tvDuration;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.tvSize;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tvUpdateTime;
            TextView updateTimeText = ViewBindings.findChildViewById(rootView, id);
            if (updateTimeText == null) {
                break missingId;
            }

            // Reached only when all nine lookups returned a view, so every constructor argument is
            // non-null here.
            return new ViewDraftItemBinding((LinearLayout) rootView, draftIcon, draftMain,
                    draftSelect, moreIcon, moreIconLayout, durationText, sizeText, titleText,
                    updateTimeText);
        }
        // Error path for any break: resolves id, the ID of the failed lookup, to its resource name
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
