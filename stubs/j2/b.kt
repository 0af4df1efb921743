// Stand-in for the device OAID SDK's client (obfuscated j2.b in the app's imports): this machine
// has no OAID provider, so every request ends in onError and the app keeps an empty OAID.
package j2

import android.content.Context

class b private constructor() {

    fun l(callback: d_2<String>) {
        callback.onError(-1, UnsupportedOperationException("no OAID provider"), null)
    }

    companion object {
        @JvmStatic
        fun e(context: Context): b = b()
    }
}
