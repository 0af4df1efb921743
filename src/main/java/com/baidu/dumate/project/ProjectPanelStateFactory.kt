/*
 * Supplies the default drawer state from three fixed boolean arguments.
 */
package com.baidu.dumate.project

internal object ProjectPanelStateFactory {

    fun createDefaultState(): ProjectDetailDrawerState {
        return ProjectDetailDrawerState(true, false, true)
    }
}
