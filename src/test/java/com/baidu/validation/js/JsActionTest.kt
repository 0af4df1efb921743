/*
 * Parses bridge JSON with JsAction.parse, asks InterpreterFactory for the interpreter matching the
 * action's name, and runs it. A handled action reports through the callback set on the
 * interpreter. interpret also returns a string: null for the result action, and "1" or "0" from
 * the support check.
 */
package com.baidu.validation.js

import model.ValidationResultModel
import model.ViewSettingModel
import model.WebViewLoadModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A bridge message from the validation page is parsed and its action handled by the interpreter named after it. */
@RunWith(RobolectricTestRunner::class)
class JsActionTest {
    @Test
    fun actionReachesItsInterpreter() {
        // The name comes from action.name, and the first object in params later reaches the
        // callback as model.json.
        val action = JsAction.parse("""{"action":{"name":"action_validation_result","params":[{"ok":1}]}}""")!!
        val got = ArrayList<String>()
        val interpreter = InterpreterFactory.getInstance().createInterpreter(action.name)!!
        // The callback is set before interpret; only onValidationResult is expected to be called
        // for this action.
        interpreter.interpreterCallback = object : InterpreterCallback {
            override fun onValidationResult(name: String, model: ValidationResultModel) {
                got.add(name + model.json)
            }
            override fun onViewSetting(name: String, model: ViewSettingModel) {}
            override fun onLoadExternalWebView(name: String, model: WebViewLoadModel) {}
        }
        assertNull(interpreter.interpret(action))
        // Exactly one call, recording the action name followed by the params object's JSON.
        assertEquals(listOf("action_validation_result{\"ok\":1}"), got)
    }

    @Test
    fun unknownActionsAndBadJsonGiveNothing() {
        assertNull(JsAction.parse("{not json"))
        // An unknown name yields no interpreter at all.
        assertNull(InterpreterFactory.getInstance().createInterpreter("action_no_such"))
        val check = InterpreterFactory.getInstance().createInterpreter("sapi_action_check_method_support")!!
        // The check reads its first param as an action name: "1" for one the factory supports,
        // such as action_validation_view_setting, and "0" for one it cannot create. The message
        // itself needs no name.
        assertEquals("1", check.interpret(JsAction.parse("""{"action":{"params":["action_validation_view_setting"]}}""")))
        assertEquals("0", check.interpret(JsAction.parse("""{"action":{"params":["action_no_such"]}}""")))
    }
}
