/*
 * Fragment base that inflates the subclass's layout, then runs initView and initData once the view
 * exists. onLazyLoad runs on the first resume after each view creation. The loaded flag ties the
 * two together: onResume sets it and onDestroyView clears it.
 */
package com.baidu.tzeditor.base.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment base: inflates {@link #bindLayout}, calls {@link #initView} and {@link #initData} once
 * the view exists, and {@link #onLazyLoad} the first time the fragment resumes.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Whether onLazyLoad has run for the current view; later resumes skip it.
     */
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(bindLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after the view is created triggers onLazyLoad; returning from
        // another screen resumes the fragment again but does not reload.
        if (!loaded) {
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag means a fragment whose view is rebuilt, for example after coming back
        // from the back stack, lazy-loads again on its next resume.
        loaded = false;
    }

    public abstract int bindLayout();

    public abstract void initView(View rootView);

    public abstract void initData();

    public abstract void onLazyLoad();
}
