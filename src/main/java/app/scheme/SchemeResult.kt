/*
 * Holds a status code, an optional message and an optional callback payload, and turns them into
 * the JSON sent back to a scheme caller; code 0 counts as success.
 */
package app.scheme

import android.text.TextUtils
import com.baidu.searchbox.unitedscheme.utils.UnitedSchemeUtility
import org.json.JSONObject

/**
 * 协议调用结果。
 *
 * 回调数据由调用方放入 [callbackParams]，与错误码、错误信息一起组装成回调 JSON。
 */
class SchemeResult {
    var code: Int = 0
    var message: String? = null
    var callbackParams: JSONObject? = null

    constructor(code: Int) {
        this.code = code
    }

    constructor(code: Int, message: String) {
        this.code = code
        this.message = message
    }

    fun isSuccess(): Boolean {
        return code == 0
    }

    /** 组装 cb 回调 JSON，失败且有错误信息时一并带上 */
    fun toCallbackParams(): JSONObject {
        val errMsg = message
        // The message is passed along only on failure. For example, EMPTY_CALLBACK (202, "cb is
        // empty") includes it, while INVALID_CALLBACK (202, no message) and OK do not.
        return if (isSuccess() || TextUtils.isEmpty(errMsg)) {
            UnitedSchemeUtility.wrapCallbackParams(callbackParams, code)
        } else {
            UnitedSchemeUtility.wrapCallbackParams(callbackParams, code, errMsg)
        }
    }

    companion object {
        /** 成功 */
        val OK: SchemeResult = SchemeResult(0)

        val INVALID_CALLBACK: SchemeResult = SchemeResult(202)

        /** 回调为空 */
        val EMPTY_CALLBACK: SchemeResult = SchemeResult(202, "cb is empty")

        /** context 不是 Activity */
        val NOT_ACTIVITY: SchemeResult = SchemeResult(1001, "context is not activity")

        val CONTEXT_ERROR: SchemeResult = SchemeResult(1001)
    }
}
