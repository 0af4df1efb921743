/*
 * Binds the view_scale_seekbar layout. inflate builds the view tree and passes it to bind, which
 * finds the scaleRoot LinearLayout and the AppCompatSeekBar under the root and keeps them, with
 * the root, in final fields. A missing child makes bind throw rather than return a partial
 * binding.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewScaleSeekbarBinding implements ViewBinding {


    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout scaleRoot;

    @NonNull
    public final AppCompatSeekBar seekbar;

    public ViewScaleSeekbarBinding(@NonNull LinearLayout root, @NonNull LinearLayout scaleRoot,
                                   @NonNull AppCompatSeekBar seekbar) {
        this.root = root;
        this.scaleRoot = scaleRoot;
        this.seekbar = seekbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewScaleSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still lets the parent supply layout params, and
        // attaching is left to the next step. With attachToParent true, parent must be non-null or
        // addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.view_scale_seekbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewScaleSeekbarBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up. If scaleRoot is found but seekbar is not, id is still
        // R.id.seekbar at the break, so the exception names the seekbar resource.
        int id;
        missingId:
        {
            id = R.id.scaleRoot;
            LinearLayout scaleRoot = ViewBindings.findChildViewById(rootView, id);
            if (scaleRoot == null) {
                break missingId;
            }

            id = R.id.seekbar;
            AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
            if (seekbar == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a LinearLayout.
            return new ViewScaleSeekbarBinding((LinearLayout) rootView, scaleRoot, seekbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
