/*
 * CoordinatorLayout behavior for a scrolling view placed under an AppBarLayout. Every override
 * passes its arguments straight to AppBarLayout.ScrollingViewBehavior and returns that result
 * unchanged. It therefore lays out, scrolls and flings exactly like the stock behavior. The class
 * can be set from code with the no-argument constructor, or named in a layout.
 */
package com.baidu.tzeditor.view.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 进度页了behaivor
 */

public class ProgressPageBehaivor extends AppBarLayout.ScrollingViewBehavior {

    public ProgressPageBehaivor() {

    }

    /**
     * CoordinatorLayout calls this constructor by reflection when the class is named in a
     * layout_behavior attribute, so it must stay public.
     */
    public ProgressPageBehaivor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // The superclass repositions the child relative to the dependency and reports whether it
        // moved.
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
