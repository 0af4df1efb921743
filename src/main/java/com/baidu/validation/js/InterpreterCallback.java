package com.baidu.validation.js;

import model.ValidationResultModel;
import model.ViewSettingModel;
import model.WebViewLoadModel;

/**
 * Receives what the interpreters read from the validation page; each call carries the action name.
 */
public interface InterpreterCallback {
    void onValidationResult(String name, ValidationResultModel model);

    void onViewSetting(String name, ViewSettingModel model);

    void onLoadExternalWebView(String name, WebViewLoadModel model);
}
