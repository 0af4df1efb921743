/*
 * Binds a RelativeLayout list row that holds an ImageView named leadingView and a label TextView.
 * inflate builds the row and passes it to bind, which looks up the image first, then the label,
 * and throws if either is missing.
 */
package com.baidu.tzeditor.debug.databinding;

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

import resources.IdRes;
import resources.LayoutIds;

public final class DjLibDebugViewDebugNormalItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView leadingView;

    @NonNull
    public final TextView labelText;

    public DjLibDebugViewDebugNormalItemBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView leadingView, @NonNull TextView labelText) {
        this.rootView = rootView;
        this.leadingView = leadingView;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DjLibDebugViewDebugNormalItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach set to false, inflate returns the row root and only borrows the parent's
        // layout params. Attaching, if requested, is a separate addView call.
        View root = inflater.inflate(LayoutIds.djLibDebugViewDebugNormalItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DjLibDebugViewDebugNormalItemBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so after a break it names the view that was not found,
        // either leadingView or labelText.
        missingId: {
            id = IdRes.leadingView;
            ImageView leadingView = ViewBindings.findChildViewById(rootView, id);
            if (leadingView == null) {
                break missingId;
            }

            id = IdRes.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
            return new DjLibDebugViewDebugNormalItemBinding((RelativeLayout) rootView, leadingView,
                    labelText);
        }
        // getResourceName gives the id's package:type/entry name, which is used in the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
