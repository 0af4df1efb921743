/*
 * Wraps a question option row: a LinearLayout root with a checkbox image and a text label. inflate
 * builds the view from its layout and passes it to bind. bind resolves both children or throws,
 * naming the one that is missing.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ItemQuestionOptionBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView checkbox;
    /**
     * This is the same LinearLayout the constructor receives as rootView. getRoot returns it.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final TextView text;

    public ItemQuestionOptionBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView checkbox, @NonNull TextView text) {
        this.root = rootView;
        this.checkbox = checkbox;
        this.text = text;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull
    public static ItemQuestionOptionBinding bind(@NonNull View rootView) {
        // The checkbox is looked up before the text. If both are absent, only the checkbox id
        // appears in the exception message.
        int id = R.id.question_option_checkbox;
        AppCompatImageView checkbox = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.question_option_checkbox);
        if (checkbox != null) {
            id = R.id.question_option_text;
            TextView text = (TextView) ViewBindings.findChildViewById(rootView, R.id.question_option_text);
            if (text != null) {
                return new ItemQuestionOptionBinding((LinearLayout) rootView, checkbox, text);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemQuestionOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, and addView is called only when attachToParent
        // is true. In that case parent must be non-null, because addView is invoked on it
        // directly.
        View root = inflater.inflate(R.layout.item_question_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
