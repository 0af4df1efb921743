/*
 * Gives typed access to the views of the view_draft_entrance_item layout, whose root is a
 * RelativeLayout. inflate creates the layout and always hands the root to bind. bind resolves six
 * children by ID in order and builds the binding only if all are present. Otherwise it throws a
 * NullPointerException whose message carries the resource name of the first missing ID. The fields
 * are final, so a binding stays tied to the views found at bind time.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * A view binding class for the layout resource view_draft_entrance_item
 */
public final class ViewDraftEntranceItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView draftIcon;

    @NonNull
    public final ImageView moreIcon;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView updateTimeText;

    /**
     * Takes views positionally with no null checks. bind supplies them in this order; swapping two
     * views of the same type would still compile but cross the fields.
     */
    public ViewDraftEntranceItemBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView draftIcon, @NonNull ImageView moreIcon,
            @NonNull TextView durationText, @NonNull TextView sizeText,
            @NonNull TextView titleText, @NonNull TextView updateTimeText) {
        this.rootView = rootView;
        this.draftIcon = draftIcon;
        this.moreIcon = moreIcon;
        this.durationText = durationText;
        this.sizeText = sizeText;
        this.titleText = titleText;
        this.updateTimeText = updateTimeText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDraftEntranceItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachRoot false returns the item root rather than parent, which bind
        // needs because it casts that root to RelativeLayout.
        View root = inflater.inflate(R.layout.view_draft_entrance_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewDraftEntranceItemBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so that, after a break, it still holds the ID whose
        // lookup returned null.
        int id;
        missingId: {
            // The first check. If several views are absent, the exception reports whichever comes
            // earliest in this sequence.
            id = R.id.draftIcon;
            ImageView draftIcon = ViewBindings.findChildViewById(rootView, id);
            if (draftIcon == null) {
                break missingId;
            }

            id = R.id.moreIcon;
            ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
            if (moreIcon == null) {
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

            // Last of the six checks. Reaching it means draftIcon through titleText were all
            // found, and a miss here reports tvUpdateTime.
            id = R.id.tvUpdateTime;
            TextView updateTimeText = ViewBindings.findChildViewById(rootView, id);
            if (updateTimeText == null) {
                break missingId;
            }

            // Runs only after all six lookups succeeded; a root that is not a RelativeLayout
            // throws ClassCastException at this cast.
            return new ViewDraftEntranceItemBinding((RelativeLayout) rootView, draftIcon, moreIcon,
                    durationText, sizeText, titleText, updateTimeText);
        }
        // For an ID these resources cannot name, getResourceName throws
        // Resources.NotFoundException before the message is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
