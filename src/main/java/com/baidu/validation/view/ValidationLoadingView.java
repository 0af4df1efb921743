/*
 * Full-area loading overlay showing a logo and a spinner whose rotation is tied to the view's
 * visibility. Showing the view starts the spin and any other visibility stops it. setDarkMode
 * swaps the images and the background color between two themes.
 */
package com.baidu.validation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ids.AnimIds;
import ids.DrawableIds;
import ids.LayoutIds;
import ids.ViewIds;

public class ValidationLoadingView extends FrameLayout {

    public View background;

    public View container;

    public ImageView logoImage;

    public ImageView spinner;

    public ValidationLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children.
        container = inflater.inflate(LayoutIds.validationLoadingView, this, true);

        logoImage = container.findViewById(ViewIds.loadingLogo);
        spinner = container.findViewById(ViewIds.loadingSpinner);
        background = container.findViewById(ViewIds.loadingBackground);
    }

    public final void startLoadingAnimation() {
        // A fresh animation is loaded on every call, so the spin restarts from its beginning.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), AnimIds.loading);
        spinner.startAnimation(rotate);
    }

    public final void stopLoadingAnimation() {
        // The null check lets this run before the views are bound.
        if (spinner != null) {
            spinner.clearAnimation();
        }
    }

    /**
     * Expects initViews to have bound the three views.
     */
    public void setDarkMode(boolean isDarkMode) {
        if (isDarkMode) {
            logoImage.setImageResource(DrawableIds.loadingLogoDark);
            spinner.setImageResource(DrawableIds.loadingSpinnerDark);
            background.setBackgroundColor(Color.parseColor("#222222"));
        } else {
            logoImage.setImageResource(DrawableIds.loadingLogoLight);
            spinner.setImageResource(DrawableIds.loadingSpinnerLight);
            background.setBackgroundColor(Color.parseColor("#E5E5E5"));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The animation is started or cleared before the visibility change is applied; GONE and
        // INVISIBLE both stop it.
        if (visibility == VISIBLE) {
            startLoadingAnimation();
        } else {
            stopLoadingAnimation();
        }
        super.setVisibility(visibility);
    }

    public ValidationLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
