/*
 * Binds the view_setting_item layout. inflate creates the tree and hands it to bind, which looks
 * up three children by ID and stores them, with the RelativeLayout root, in final fields. The
 * field names differ from the IDs: icon comes from navigationIcon, cacheSize from settingCacheSize
 * and title from tvTitle. Any child that is not found makes bind throw instead of returning a
 * binding.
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

public final class ViewSettingItemBinding implements ViewBinding {


    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView cacheSize;

    @NonNull
    public final TextView title;

    public ViewSettingItemBinding(@NonNull RelativeLayout root, @NonNull ImageView icon,
                                  @NonNull TextView cacheSize, @NonNull TextView title) {
        this.root = root;
        this.icon = icon;
        this.cacheSize = cacheSize;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewSettingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false lets parent supply layout params without adding the view
        // yet. When attachToParent is true, parent must not be null, or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.view_setting_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSettingItemBinding bind(@NonNull View rootView) {
        // Tracks the ID of the current lookup. If navigationIcon and settingCacheSize are found
        // but tvTitle is not, id still holds R.id.tvTitle at the break, and the exception names
        // that resource.
        int id;
        missingId:
        {
            id = R.id.navigationIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.settingCacheSize;
            TextView cacheSize = ViewBindings.findChildViewById(rootView, id);
            if (cacheSize == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a RelativeLayout.
            return new ViewSettingItemBinding((RelativeLayout) rootView, icon, cacheSize, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
