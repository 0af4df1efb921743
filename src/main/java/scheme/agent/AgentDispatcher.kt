/*
 * Routes scheme paths for the 'agent' dispatcher to actions registered from ResultChannel's list;
 * a matching action handles the call and supplies the result, while an unknown path gets a 302
 * error result and invoke returns false.
 */
package scheme.agent

import android.content.Context

import com.baidu.searchbox.unitedscheme.CallbackHandler
import com.baidu.searchbox.unitedscheme.UnitedSchemeAbsDispatcher
import com.baidu.searchbox.unitedscheme.UnitedSchemeBaseDispatcher
import com.baidu.searchbox.unitedscheme.UnitedSchemeEntity
import com.baidu.searchbox.unitedscheme.utils.UnitedSchemeUtility

import app.scheme.ResultChannel

// 统一管理所有scheme stategy Action
class AgentDispatcher : UnitedSchemeBaseDispatcher() {

    init {
        // A null channel or list registers nothing, so every path then takes the 302 branch.
        ResultChannel().channel?.list?.forEach {
            regAction(it)
        }
    }

    override fun getDispatcherName(): String {
        return "agent"
    }

    /**
     * Returning null means no sub-dispatcher, so every path is resolved here.
     */
    override fun getSubDispatcher(path: String?): Class<out UnitedSchemeAbsDispatcher?>? {
        return null
    }

    override fun invoke(
        context: Context?,
        scheme: UnitedSchemeEntity?,
        callback: CallbackHandler?
    ): Boolean {
        // The path is looked up in schemeActionMap, which regAction filled in init.
        val action = scheme?.getPath(false)
        val schemeAction = schemeActionMap[action]


        if (schemeAction != null) {
            return schemeAction.handle(context, scheme, callback)
        } else {
            // A null scheme skips the assignment but still returns false.
            var err = UnitedSchemeUtility.wrapCallbackParams(302)
            scheme?.result = err
        }

        return false
    }
}
