/*
 * Hosts one screen at a time on top of other content, either a fragment placed in this container
 * by its own id or a plain child view, and shows itself while one is displayed and hides itself
 * (INVISIBLE) when it is dismissed. The fragment methods record the shown fragment so that
 * dismissFragment and onDetachedFromWindow can remove it later through the manager set by
 * setFragmentManager. Touches not consumed by a child are swallowed here instead of reaching views
 * underneath.
 */
package com.baidu.tzeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baidu.tzeditor.base.model.IBaseView;
import com.baidu.tzeditor.base.model.NvsError;

public class TopContainer extends FrameLayout implements IBaseView {

    /**
     * Used only for removal, so it must be set before dismissFragment runs with a fragment
     * showing; the show methods use their own manager argument.
     */
    private FragmentManager mFragmentManager;
    private Fragment mShowFragment;
    private View mShowView;

    public TopContainer(@NonNull Context context) {
        this(context, null);
    }

    public TopContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The listener is on this view, so both ids are its own and any touch reaching the
        // container itself returns true and is consumed.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return v.getId() == getId();
            }
        });
    }

    public void dismissFragment() {
        setVisibility(INVISIBLE);
        // Visibility is dropped even when no fragment is recorded; the state-loss commit lets
        // removal run after the host's state was saved.
        if (mShowFragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.remove(mShowFragment);
            transaction.commitAllowingStateLoss();
        }
        // Cleared so that the check in onDetachedFromWindow finds nothing to remove.
        mShowFragment = null;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void showFragment(Fragment fragment, FragmentManager fragmentManager) {
        setVisibility(VISIBLE);
        mShowFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding an already added fragment throws, so a fragment that is only hidden is just shown
        // again.
        if (!fragment.isAdded()) {
            transaction.add(getId(), fragment);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showReplaceFragment(Fragment fragment, FragmentManager fragmentManager) {
        setVisibility(VISIBLE);
        mShowFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace first removes any fragments already in this container, then adds the new one.
        transaction.replace(getId(), fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    public Fragment getShowFragment() {
        return mShowFragment;
    }

    public View getShowView() {
        return mShowView;
    }

    /**
     * Earlier children are not removed here, so calling this twice stacks both views; dismissView
     * clears them all.
     */
    public void showView(View view) {
        setVisibility(VISIBLE);
        mShowView = view;
        addView(view);
    }

    public void dismissView() {
        setVisibility(INVISIBLE);
        // Removes every child, not just the view recorded in mShowView.
        removeAllViews();
        mShowView = null;
    }

    @Override
    public void onError(NvsError nvsError) {

    }

    @Override
    public void onShowDialog() {

    }

    @Override
    public void onDismissDialog() {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the fragment when the container leaves the window, so it is not left in the
        // manager without its container.
        if (mShowFragment != null) {
            dismissFragment();
        }
    }
}
