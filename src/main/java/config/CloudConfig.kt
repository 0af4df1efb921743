package config

import com.baidu.tzeditor.bean.bd.CloudConfigBean

/**
 * The cloud config the app runs with. Nothing in the app fetches one yet, so it holds the
 * defaults of [CloudConfigBean].
 */
object CloudConfig {
    private val config = CloudConfigBean()

    @JvmStatic
    fun instance(): CloudConfigBean = config

    @JvmStatic
    fun getInstance(): CloudConfigBean = config
}
