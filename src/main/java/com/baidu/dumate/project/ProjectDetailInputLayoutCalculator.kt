/*
 * Builds a bottom-anchored input layout whose capsules hide while the input is open.
 */
package com.baidu.dumate.project

internal object ProjectDetailInputLayoutCalculator {

    fun createLayoutState(inputShown: Boolean, bottomInset: Int): ProjectDetailInputLayoutState {
        val contentBottomInsetPx = bottomInset.coerceAtLeast(minimumValue = 0)
        // Either signal opens the input: bottomInset=300 alone hides the capsules, while -5 clamps
        // to 0 and keeps them.
        val inputOpen = inputShown || contentBottomInsetPx > 0
        return ProjectDetailInputLayoutState(
            inputAnchor = ProjectDetailInputAnchor.BOTTOM,
            contentBottomInsetPx = contentBottomInsetPx,
            contentVisible = true,
            capsulesVisible = !inputOpen
        )
    }
}
