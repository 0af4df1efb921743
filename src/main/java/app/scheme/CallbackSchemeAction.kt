/*
 * Bridges a scheme call to a callback flow. handle resolves a context and a JSON parameter object,
 * wraps the entity, handler and the "cb" parameter in a SchemeRequest, and passes them to the
 * subclass's execute. A result other than PENDING is sent back through the handler at once; after
 * PENDING, the subclass answers later through sendResult.
 */
package app.scheme

import android.content.Context
import com.baidu.searchbox.common.runtime.AppRuntime
import com.baidu.searchbox.unitedscheme.CallbackHandler
import com.baidu.searchbox.unitedscheme.UnitedSchemeBaseAction
import com.baidu.searchbox.unitedscheme.UnitedSchemeBaseDispatcher
import com.baidu.searchbox.unitedscheme.UnitedSchemeEntity
import com.baidu.searchbox.unitedscheme.utils.UnitedSchemeUtility
import org.json.JSONObject

abstract class CallbackSchemeAction : UnitedSchemeBaseAction<UnitedSchemeBaseDispatcher>(null) {
    companion object {
        /** 异步协议哨兵：返回它时 handle 不立即回调，结果稍后另行返回。 */
        val PENDING = SchemeResult(0)
    }

    /** 由具体 scheme 决定是同步返回结果，还是返回 [PENDING] 后等待其他回调。 */
    abstract fun execute(
        context: Context,
        params: JSONObject,
        request: SchemeRequest
    ): SchemeResult

    /**
     * 解析协议参数并执行，非 [PENDING] 的结果立即回调。
     * @param entity 统一协议实体
     * @param handler 回调句柄
     */
    override fun handle(
        context: Context?,
        entity: UnitedSchemeEntity?,
        handler: CallbackHandler?
    ): Boolean {
        val ctx = context ?: AppRuntime.getAppContext()
        // If no params object is obtained, an empty one is used, so execute always gets a non-null
        // object.
        val params = UnitedSchemeUtility.optParamsAsJo(entity) ?: JSONObject()
        val schemeRequest = SchemeRequest(entity, handler, params.optString("cb"))
        val result = execute(ctx, params, schemeRequest)
        // PENDING is compared by reference, since SchemeResult has no equals; a fresh
        // SchemeResult(0) is still sent immediately.
        if (result != PENDING) {
            schemeRequest.sendResult(result)
        }
        // PENDING has code 0, so handle reports success for a deferred call.
        return result.isSuccess()
    }

    /**
     * @param entity 统一协议实体
     * @param handler 回调句柄
     * @param cb 参数中的 cb 回调名
    */
    class SchemeRequest(
        val entity: UnitedSchemeEntity?,
        val handler: CallbackHandler?,
        var cb: String?,
    )

    /** 将协议执行结果通过回调句柄返回；请求为空时不做任何事 */
    fun SchemeRequest?.sendResult(result: SchemeResult) {
        if (this == null) return
        UnitedSchemeUtility.callCallback(handler, entity, result.toCallbackParams())
    }
}
