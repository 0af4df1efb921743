/*
 * Binds a menu item whose LinearLayout root contains an icon and a title. bind resolves the icon
 * first and the title second. It constructs the binding only when both children exist.
 */
package com.baidu.dumate.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ItemDumatePersonalMenuBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView ivMenuIcon;
    @NonNull
    public final TextView tvMenuTitle;

    public ItemDumatePersonalMenuBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivMenuIcon, @NonNull TextView tvMenuTitle) {
        this.rootView = rootView;
        this.ivMenuIcon = ivMenuIcon;
        this.tvMenuTitle = tvMenuTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemDumatePersonalMenuBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so the thrown NullPointerException carries the resource
        // name of whichever child was missing first. The final cast means a root of any type other
        // than LinearLayout fails with ClassCastException.
        int id = R.id.ivMenuIcon;
        ImageView ivMenuIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivMenuIcon);
        if (ivMenuIcon != null) {
            id = R.id.tvMenuTitle;
            TextView tvMenuTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvMenuTitle);
            if (tvMenuTitle != null) {
                return new ItemDumatePersonalMenuBinding((LinearLayout) rootView, ivMenuIcon, tvMenuTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
