// Stand-in for the OAID SDK's result callback (obfuscated j2.d_2), as DeviceIdUtil implements it.
package j2

import android.os.Bundle

interface d_2<T> {
    fun onResult(oid: T?, bundle: Bundle?)

    fun onError(code: Int, throwable: Throwable?, bundle: Bundle?)
}
