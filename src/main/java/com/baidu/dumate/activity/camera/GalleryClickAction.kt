/*
 * Zero-argument action that passes each call on to the stored onGalleryClick callback.
 */
package com.baidu.dumate.activity.camera

private class GalleryClickAction(
    private val onGalleryClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onGalleryClick()
    }
}
