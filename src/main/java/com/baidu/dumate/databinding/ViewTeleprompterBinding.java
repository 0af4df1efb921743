/*
 * Returns the public root ScrollView from getRoot; this class never assigns root, so callers set
 * it first.
 */
package com.baidu.dumate.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTeleprompterBinding implements ViewBinding {

    @NonNull
    public ScrollView root;

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }
}
