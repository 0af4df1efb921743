package app.dialog

import android.content.Context
import com.baidu.tzeditor.base.utils.NetUtils

/** The current network type (wifi, 4g, ...), as NetUtils reads it from the connectivity service. */
object NetworkTypeProvider {

    fun current(): NetworkTypeProvider = this

    fun netType(context: Context): String = NetUtils.getNetworkType(context)
}
