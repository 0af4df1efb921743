/*
 * Binds the view_cover_template_edit_item layout: inflate builds it and passes the root to bind.
 * bind finds an icon under R.id.iv_icon and a title under R.id.tv_title, then stores both with the
 * LinearLayout root. A missing child stops bind with an exception naming that child's ID.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * A view binding class for the layout resource view_cover_template_edit_item
 */
public final class ViewCoverTemplateEditItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView titleView;

    public ViewCoverTemplateEditItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView iconView, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCoverTemplateEditItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachRoot stays false so the inflater returns the item root itself while still using
        // parent for layout params; the optional attach follows below.
        View root = inflater.inflate(R.layout.view_cover_template_edit_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCoverTemplateEditItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The icon is checked first, so if both views are absent the error names iv_icon.
            id = R.id.iv_icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new ViewCoverTemplateEditItemBinding((LinearLayout) rootView, iconView,
                    titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
