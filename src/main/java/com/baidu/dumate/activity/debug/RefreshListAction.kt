/*
 * Zero-argument action that asks the debug activity to refresh its list.
 */
package com.baidu.dumate.activity.debug

/** 调试页刷新列表动作：转调 DuMateDebugActivity 的 refreshList。 */
class RefreshListAction(
    private val activity: DuMateDebugActivity,
) : () -> Unit {
    override fun invoke() {
        DuMateDebugActivity.refreshListOf(activity)
    }
}
