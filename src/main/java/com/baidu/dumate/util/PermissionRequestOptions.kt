/*
 * Collects the dialog title, subtitle and three callbacks for a permission request; setters are
 * private, so only the builder methods change them, and a later call replaces an earlier one.
 */
package com.baidu.dumate.util

class PermissionRequestOptions {

    var title: String? = null
        private set
    var subtitle: String? = null
        private set

    var onResult: (allGranted: Boolean) -> Unit = {}
        private set
    var onDenied: (deniedPermissions: List<String>) -> Unit = {}
        private set
    /**
     * By default the retry action is run at once.
     */
    var onRetry: (deniedPermissions: List<String>, retry: () -> Unit) -> Unit = { _, retry -> retry() }
        private set

    fun doOnDenied(action: (deniedPermissions: List<String>) -> Unit) {
        onDenied = action
    }

    fun doOnResult(action: (allGranted: Boolean) -> Unit) {
        onResult = action
    }

    fun doOnRetry(action: (deniedPermissions: List<String>, retry: () -> Unit) -> Unit) {
        onRetry = action
    }

    fun setTitleAndSubtitle(title: String, subtitle: String) {
        this.title = title
        this.subtitle = subtitle
    }
}
