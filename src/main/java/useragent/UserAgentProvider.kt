package useragent

import android.os.Build

/**
 * The User-Agent sent on the app's own requests: the platform's mobile form with the Android
 * release and device model, followed by the app version.
 */
object UserAgentProvider {

    private const val APP_VERSION = "1.17.0.10"

    private val value: String by lazy {
        "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) Mobile app/$APP_VERSION"
    }

    @JvmStatic
    fun getUserAgent(): String = value

    @JvmStatic
    fun userAgent(): String = value
}
