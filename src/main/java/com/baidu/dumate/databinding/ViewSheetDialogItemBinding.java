/*
 * Binds the view_sheet_dialog_item layout. inflate creates the tree and passes it to bind, which
 * finds the icon ImageView, the row LinearLayout and the title TextView by ID and stores them,
 * with the RelativeLayout root, in final fields. The lookups run in that order, and the first ID
 * that is not found stops bind with an exception naming that resource.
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

public final class ViewSheetDialogItemBinding implements ViewBinding {


    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout row;

    @NonNull
    public final TextView title;

    public ViewSheetDialogItemBinding(@NonNull RelativeLayout root, @NonNull ImageView icon,
                                      @NonNull LinearLayout row, @NonNull TextView title) {
        this.root = root;
        this.icon = icon;
        this.row = row;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewSheetDialogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false still lets parent supply layout params. If attachToParent is
        // true, parent has to be non-null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.view_sheet_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSheetDialogItemBinding bind(@NonNull View rootView) {
        // Keeps the ID being searched. If icon is found but row is not, id is R.id.row at the
        // break, so the message names the row resource and title is never looked up.
        int id;
        missingId:
        {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.row;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a RelativeLayout.
            return new ViewSheetDialogItemBinding((RelativeLayout) rootView, icon, row, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
