package app.dns

import com.baidu.tzeditor.base.utils.AppLogger
import config.AppConfig2

object HttpDnsSwitch {
    fun isEnabled(): Boolean {
        AppLogger.i("httpdns", "enableHttpDns: ${AppConfig2.instance().enableHttpDns}")
        // Only the value 1 turns it on; any other value means off.
        return AppConfig2.instance().enableHttpDns == 1
    }
}
