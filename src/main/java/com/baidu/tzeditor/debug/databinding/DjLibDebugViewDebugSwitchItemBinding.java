/*
 * Binds a RelativeLayout row that holds a Switch in leadingView and a label TextView. inflate
 * creates the row and delegates to bind, which finds the Switch first and the label second, and
 * throws naming the first one missing.
 */
package com.baidu.tzeditor.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.IdRes;
import resources.LayoutIds;

public final class DjLibDebugViewDebugSwitchItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final Switch leadingView;

    /**
     * The constructor takes the Switch before the label, the reverse of the order in which the
     * fields are declared.
     */
    public DjLibDebugViewDebugSwitchItemBinding(@NonNull RelativeLayout rootView,
            @NonNull Switch leadingView, @NonNull TextView labelText) {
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
    public static DjLibDebugViewDebugSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Setting attach to false keeps the returned view as the row root, with the parent used
        // only for layout params. addView below does the attaching.
        View root = inflater.inflate(LayoutIds.djLibDebugViewDebugSwitchItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DjLibDebugViewDebugSwitchItemBinding bind(@NonNull View rootView) {
        int id;
        // Because id is set just before each lookup, a break leaves it holding the missing view's
        // id for the message below.
        missingId: {
            id = IdRes.leadingView;
            Switch leadingView = ViewBindings.findChildViewById(rootView, id);
            if (leadingView == null) {
                break missingId;
            }

            id = IdRes.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a RelativeLayout.
            return new DjLibDebugViewDebugSwitchItemBinding((RelativeLayout) rootView, leadingView,
                    labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
