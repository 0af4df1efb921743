package app.poly.ability

import android.content.Context
import com.baidu.poly.http.Callback
import com.baidu.poly.runtime.i.IPolyExternalAbility

/** External abilities are not provided: no tokens, no permissions. */
class NoOpExternalAbility: IPolyExternalAbility {
    /**
     * The callback is never invoked; callers get neither a token nor an error.
     */
    override fun getSToken(keys: MutableList<String>?, callback: Callback<*>?) {

    }

    override fun getScenePermissionState(scene: String?, permission: String?) = false

    override fun getYmgToken(context: Context?) = ""

}
