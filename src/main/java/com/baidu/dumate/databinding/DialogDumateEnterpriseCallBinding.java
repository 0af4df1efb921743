/*
 * Gives typed access to the enterprise call dialog layout. inflate builds the tree from that
 * layout, and bind finds the call and cancel text views by id, wrapping them with the root cast to
 * LinearLayout. If either child is missing, bind throws a NullPointerException naming the id that
 * failed.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * 企业呼叫弹窗
 */
public final class DialogDumateEnterpriseCallBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView btnCall;

    @NonNull
    public final TextView btnCallCancel;

    public DialogDumateEnterpriseCallBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnCall,
            @NonNull TextView btnCallCancel) {
        this.rootView = rootView;
        this.btnCall = btnCall;
        this.btnCallCancel = btnCallCancel;
    }

    @NonNull
    public static DialogDumateEnterpriseCallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDumateEnterpriseCallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached; when attachToParent is true the view is added manually, which needs
        // a non-null parent.
        android.view.View view = inflater.inflate(R.layout.dialog_dumate_enterprise_call, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DialogDumateEnterpriseCallBinding bind(@NonNull android.view.View view) {
        // Lookups run in order and stop at the first miss, leaving id on that view's id for the
        // exception message.
        int id = R.id.btnEnterpriseCall;
        TextView btnCall = ViewBindings.findChildViewById(view, id);
        if (btnCall != null) {
            id = R.id.btnEnterpriseCallCancel;
            TextView btnCallCancel = ViewBindings.findChildViewById(view, id);
            if (btnCallCancel != null) {
                // Requires the layout root to be a LinearLayout; otherwise the cast throws
                // ClassCastException.
                return new DialogDumateEnterpriseCallBinding((LinearLayout) view, btnCall, btnCallCancel);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                + view.getResources().getResourceName(id));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
