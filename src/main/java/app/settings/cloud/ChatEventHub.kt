package app.settings.cloud

import com.baidu.tzeditor.base.utils.AppLogger

/** Start-up events that the chat home reacts to. */
object ChatEventHub {

    /** True while a chat turn is in flight; a hit then leaves the recommendations as they are. */
    @Volatile
    var isBusy: Boolean = false

    /** The launch strategy reported an attribution hit. */
    fun onHit() {
        AppLogger.i("ChatEventHub", "launch attribution hit")
    }
}
