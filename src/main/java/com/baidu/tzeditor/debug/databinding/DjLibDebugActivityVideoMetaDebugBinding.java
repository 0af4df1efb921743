/*
 * Binds a RelativeLayout screen that holds an info TextView, a Button and a MaterialToolbar. Both
 * inflate overloads end in bind, which resolves the three children by id in the order info text,
 * button, toolbar, and throws on the first one it cannot find.
 */
package com.baidu.tzeditor.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.IdRes;
import resources.LayoutIds;

import com.google.android.material.appbar.MaterialToolbar;

public final class DjLibDebugActivityVideoMetaDebugBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final Button button;

    @NonNull
    public final MaterialToolbar toolbar;

    public DjLibDebugActivityVideoMetaDebugBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView infoText, @NonNull Button button, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.infoText = infoText;
        this.button = button;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DjLibDebugActivityVideoMetaDebugBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DjLibDebugActivityVideoMetaDebugBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate is called with attach set to false so that it returns the layout root rather
        // than the parent. The parent only supplies layout params until the addView call below.
        View root = inflater.inflate(LayoutIds.djLibDebugActivityVideoMeta, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DjLibDebugActivityVideoMetaDebugBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block acts as an early exit: each failed lookup breaks out with id naming
        // the missing view, and only a complete set of views reaches the return.
        missingId: {
            id = IdRes.infoText;
            TextView infoText = ViewBindings.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }

            id = IdRes.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = IdRes.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is some other view type.
            return new DjLibDebugActivityVideoMetaDebugBinding((RelativeLayout) rootView, infoText,
                    button, toolbar);
        }
        // Example: if the button is absent, id still holds the button id here, so the message
        // names the button and the toolbar is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
