package com.baidu.ubc

/**
 * Main-process UBC set-up, run once Loki logging is up. The UBC SDK of this build keeps no
 * per-process upload state, so there is nothing more to set up.
 */
object UbcMainProcessInit {
    @JvmStatic
    fun init() {
    }
}
