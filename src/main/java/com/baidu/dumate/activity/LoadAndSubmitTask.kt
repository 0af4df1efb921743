/*
 * Loads default prefill entries and refreshes the prefill list only when there are some. Cover
 * options are refreshed either way.
 */
package com.baidu.dumate.activity

private class LoadAndSubmitTask(
    private val activity: PublishActivity,
) {
    suspend fun run() {
        val recent = PublishActivity.loadPrefillDefault(activity)
        if (recent.isNotEmpty()) {
            PublishActivity.refreshPrefillList(activity, recent)
        }
        PublishActivity.refreshCoverOptions(activity)
    }
}
