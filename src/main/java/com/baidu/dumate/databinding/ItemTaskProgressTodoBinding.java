package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;
import com.baidu.dumate.conversation.ui.view.DashedTimelineView;

public final class ItemTaskProgressTodoBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView content;
    @NonNull
    public final DashedTimelineView dashLine;
    @NonNull
    public final LinearLayout indicatorColumn;
    /**
     * root and rootView reference the same LinearLayout, because bind passes the cast root view
     * for both constructor arguments.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final FrameLayout statusCircle;
    @NonNull
    public final ImageView statusDone;
    @NonNull
    public final TextView statusIndex;

    public ItemTaskProgressTodoBinding(@NonNull LinearLayout rootView, @NonNull TextView content, @NonNull DashedTimelineView dashLine, @NonNull LinearLayout indicatorColumn, @NonNull LinearLayout root, @NonNull FrameLayout statusCircle, @NonNull ImageView statusDone, @NonNull TextView statusIndex) {
        this.rootView = rootView;
        this.content = content;
        this.dashLine = dashLine;
        this.indicatorColumn = indicatorColumn;
        this.root = root;
        this.statusCircle = statusCircle;
        this.statusDone = statusDone;
        this.statusIndex = statusIndex;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemTaskProgressTodoBinding bind(@NonNull View rootView) {
        // id always names the view about to be looked up, so the exception below reports the first
        // absent child. For example, if content and the dash line exist but the indicator column
        // does not, the message names task_progress_indicator_col.
        int id = R.id.task_progress_content;
        TextView content = (TextView) ViewBindings.findChildViewById(rootView, R.id.task_progress_content);
        if (content != null) {
            id = R.id.task_progress_dash_line;
            DashedTimelineView dashedTimelineView = (DashedTimelineView) ViewBindings.findChildViewById(rootView, R.id.task_progress_dash_line);
            if (dashedTimelineView != null) {
                id = R.id.task_progress_indicator_col;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.task_progress_indicator_col);
                if (linearLayout != null) {
                    // The cast happens only after three children were found. A root that is not a
                    // LinearLayout therefore raises ClassCastException here, not before the
                    // lookups.
                    LinearLayout root = (LinearLayout) rootView;
                    id = R.id.task_progress_status_circle;
                    FrameLayout statusCircle = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.task_progress_status_circle);
                    if (statusCircle != null) {
                        id = R.id.task_progress_status_done;
                        ImageView statusDone = (ImageView) ViewBindings.findChildViewById(rootView, R.id.task_progress_status_done);
                        if (statusDone != null) {
                            id = R.id.task_progress_status_index;
                            TextView statusIndex = (TextView) ViewBindings.findChildViewById(rootView, R.id.task_progress_status_index);
                            if (statusIndex != null) {
                                return new ItemTaskProgressTodoBinding(root, content, dashedTimelineView, linearLayout, root, statusCircle, statusDone, statusIndex);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemTaskProgressTodoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, and addView runs only when attachToParent is true. A
        // null parent in that case throws before bind is reached.
        View root = inflater.inflate(R.layout.item_task_progress_todo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
