/*
 * Handles the validation-result action: the first parameter is parsed as JSON into a
 * ValidationResultModel and passed to the callback with this interpreter's action name.
 */
package com.baidu.validation.js.interpreter;

import com.baidu.validation.js.BaseInterpreter;
import com.baidu.validation.js.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

import model.ValidationResultModel;

public class ActionValidationResult extends BaseInterpreter{
    @Override
    public String interpret(JsAction action) {
        if (action != null && action.getParams() != null) {
            String arg = action.getParams().get(0);
            // Invalid JSON is swallowed and the callback is then not called; the return value is
            // always null.
            try {
                ValidationResultModel resultModel = ValidationResultModel.fromJson(new JSONObject(arg));
                mInterpreterCallback.onValidationResult(mName, resultModel);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }
}
