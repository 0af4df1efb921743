/*
 * Handles the view-setting action: the first parameter is parsed as JSON into a ViewSettingModel
 * and passed to the callback with this interpreter's action name.
 */
package com.baidu.validation.js.interpreter;

import com.baidu.validation.js.BaseInterpreter;
import com.baidu.validation.js.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

import model.ViewSettingModel;

public class ActionValidationViewSetting extends BaseInterpreter{
    @Override
    public String interpret(JsAction action) {
        if (action != null && action.getParams() != null) {
            String arg = action.getParams().get(0);
            // Invalid JSON is swallowed and the callback is then not called; the return value is
            // always null.
            try {
                ViewSettingModel viewSettingModel = ViewSettingModel.fromJson(new JSONObject(arg));
                mInterpreterCallback.onViewSetting(mName, viewSettingModel);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }
}
