package app.dns

import com.baidu.tzeditor.base.utils.AppLogger
import config.AppConfig2
import okhttp3.Dns

object HttpDnsSwitch {
    fun isEnabled(): Boolean {
        AppLogger.i("httpdns", "enableHttpDns: ${AppConfig2.instance().enableHttpDns}")
        // Only the value 1 turns it on; any other value means off.
        return AppConfig2.instance().enableHttpDns == 1
    }

    /** The resolver for the app's OkHttp client: the system's, as the HTTP-DNS SDK is not in the build. */
    @JvmStatic
    fun createDns(): Dns = Dns.SYSTEM
}
