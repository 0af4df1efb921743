/*
 * A ViewFlipper that clears its in/out animations when flipping starts and restores the saved pair
 * on a later showNext.
 */
package com.baidu.tzeditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.widget.ViewFlipper

/**
 * Ignore init auto play animation
 */
class NoFirstAnimationViewFlipper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewFlipper(context, attrs) {

    private var skipFirstAnimation = true

    private var firstFlipPending = true
    private var savedInAnimation: Animation? = null
    private var savedOutAnimation: Animation? = null

    /**
     * Captures animations already set by the ViewFlipper constructor, such as those from XML
     * attributes.
     */
    init {
        if (inAnimation != null) {
            savedInAnimation = inAnimation
        }
        if (outAnimation != null) {
            savedOutAnimation = outAnimation
        }
    }

    fun setSkipFirstAnimation(skip: Boolean) {
        skipFirstAnimation = skip
        if (skip) {
            firstFlipPending = true
        }
    }

    override fun showNext() {
        // Restores the saved animations only after startFlipping has run with skipping on, and
        // only when there is a child to show.
        if (!firstFlipPending && skipFirstAnimation && childCount > 0) {
            setInAnimation(savedInAnimation)
            setOutAnimation(savedOutAnimation)
        }
        super.showNext()
    }

    override fun startFlipping() {
        // Saves only non-null animations, so a repeat call after they were cleared keeps the
        // earlier saved pair.
        if (inAnimation != null) {
            savedInAnimation = inAnimation
        }
        if (outAnimation != null) {
            savedOutAnimation = outAnimation
        }
        if (skipFirstAnimation) {
            inAnimation = null
            outAnimation = null
        }
        super.startFlipping()
        firstFlipPending = false
    }
}
