/*
 * Binds the view_edit_toolbar layout, whose RelativeLayout root must contain an ImageView with ID
 * backIcon and a Button with ID button. inflate builds the layout and passes it to bind. bind
 * checks those two IDs in order and either builds the binding or throws an exception naming the
 * first one it could not find.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * A view binding class for the layout resource view_edit_toolbar
 */
public final class ViewEditToolbarBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final Button button;

    public ViewEditToolbarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backIcon,
            @NonNull Button button) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.button = button;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the toolbar root, not parent, is returned; attaching, if asked
        // for, is done next by addView.
        View root = inflater.inflate(R.layout.view_edit_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewEditToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backIcon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            // Checked only after backIcon is found, so if both are absent the message names
            // backIcon.
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // The cast requires the toolbar root to be a RelativeLayout; any other type throws
            // ClassCastException.
            return new ViewEditToolbarBinding((RelativeLayout) rootView, backIcon, button);
        }
        // getResourceName gives the full resource name of id, which then forms the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
