/*
 * Reports all given growth-plan task types as completed in one completeTasks call, spreading the
 * list as varargs.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.module.growth.GrowthPlanTaskReporter

private class GrowthTasksCompleter(
    private val types: List<String>
) {
    suspend fun complete() {
        GrowthPlanTaskReporter.completeTasks(*types.toTypedArray())
    }
}
