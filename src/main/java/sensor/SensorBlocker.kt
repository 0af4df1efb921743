package sensor

import android.content.Context

/**
 * Switch for blocking sensor access before the user has agreed to the privacy policy. The app
 * installs no sensor hook of its own, so there is nothing for the switch to turn on or off.
 */
object SensorBlocker {

    @JvmStatic
    fun setSensorHook(context: Context, hooked: Boolean) {
    }
}
