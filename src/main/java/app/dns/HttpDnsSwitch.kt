package app.dns

import com.baidu.tzeditor.base.utils.AppLogger
import config.CloudConfig
import okhttp3.Dns

object HttpDnsSwitch {
    fun isEnabled(): Boolean {
        AppLogger.i("httpdns", "enableHttpDns: ${CloudConfig.instance().enableHttpDns}")
        // Only the value 1 turns it on; any other value means off.
        return CloudConfig.instance().enableHttpDns == 1
    }

    /** The resolver for the app's OkHttp client: the system's, as the HTTP-DNS SDK is not in the build. */
    @JvmStatic
    fun createDns(): Dns = Dns.SYSTEM
}
