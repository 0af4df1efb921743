package com.baidu.dumate.activity.camera

/**
 * The debug switch that colours the crop page's corner, edge and move zones. It is off at each
 * start of the app (reset from the Application) and changed from the debug page.
 */
object ScanToggleState {
    @Volatile
    var active = false
        @JvmName("isActiveValue") get
        @JvmName("setActiveValue") set

    fun getActive(): Boolean = active

    fun setActive(value: Boolean) {
        active = value
    }

    fun reset() {
        active = false
    }
}
