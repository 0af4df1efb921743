/*
 * Answers whether a named action is supported by asking the factory to build an interpreter for
 * the first parameter.
 */
package com.baidu.validation.js.interpreter;

import com.baidu.validation.js.BaseInterpreter;
import com.baidu.validation.js.InterpreterFactory;
import com.baidu.validation.js.JsAction;

public class SapiActionCheckMethodSupport extends BaseInterpreter {

    @Override
    public String interpret(JsAction action) {
        if (action != null && action.getParams() != null) {
            String param = action.getParams().get(0);
            BaseInterpreter baseInterpreter = InterpreterFactory.getInstance().createInterpreter(param);
            // "1" when an interpreter could be created, "0" otherwise; the probe instance is
            // discarded.
            return baseInterpreter != null ? "1" : "0";
        }
        return null;
    }
}
