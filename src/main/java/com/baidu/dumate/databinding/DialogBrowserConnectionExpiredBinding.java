/*
 * Gives typed access to the views of the browser-connection-expired dialog layout. Either inflate
 * overload builds the view tree from that layout and hands it to bind. bind looks up the close
 * icon, confirm text, description and title by id, then wraps them together with the root, cast to
 * ConstraintLayout. A missing child stops bind with a NullPointerException that names that id, and
 * getRoot returns the stored root.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * Browser connection has expired dialog binding.
 */
public final class DialogBrowserConnectionExpiredBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvTitle;

    public DialogBrowserConnectionExpiredBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ImageView btnClose,
            @NonNull TextView btnConfirm,
            @NonNull TextView tvDesc,
            @NonNull TextView tvTitle) {
        this.rootLayout = rootLayout;
        this.btnClose = btnClose;
        this.btnConfirm = btnConfirm;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static DialogBrowserConnectionExpiredBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller must add the returned root to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBrowserConnectionExpiredBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false and attaches by hand afterwards, so parent must
        // be non-null whenever attachToParent is true, or addView throws.
        View view = inflater.inflate(R.layout.dialog_browser_connection_expired, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DialogBrowserConnectionExpiredBinding bind(@NonNull View view) {
        // id is updated before each lookup so that, on failure, it still holds the id whose lookup
        // came back null.
        int id = R.id.btnBrowserConnectionExpiredClose;
        ImageView btnClose = ViewBindings.findChildViewById(view, id);
        if (btnClose != null) {
            id = R.id.btnBrowserConnectionExpiredConfirm;
            TextView btnConfirm = ViewBindings.findChildViewById(view, id);
            if (btnConfirm != null) {
                id = R.id.tvBrowserConnectionExpiredDesc;
                TextView tvDesc = ViewBindings.findChildViewById(view, id);
                if (tvDesc != null) {
                    id = R.id.tvBrowserConnectionExpiredTitle;
                    TextView tvTitle = ViewBindings.findChildViewById(view, id);
                    if (tvTitle != null) {
                        // The cast requires the layout's root to be a ConstraintLayout; any other
                        // root type throws ClassCastException here.
                        return new DialogBrowserConnectionExpiredBinding((ConstraintLayout) view, btnClose, btnConfirm, tvDesc, tvTitle);
                    }
                }
            }
        }
        // Reached when any lookup fails; for example, if the title view is absent, id holds
        // R.id.tvBrowserConnectionExpiredTitle and its resource name goes into the message.
        throw new NullPointerException("Missing required view with ID: "
                + view.getResources().getResourceName(id));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
