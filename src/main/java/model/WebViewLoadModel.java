package model;

import org.json.JSONObject;

/**
 * The external page the validation page asks to open through action_load_external_webview. It keeps the object as sent.
 */
public class WebViewLoadModel {
    public JSONObject json;

    public static WebViewLoadModel fromJson(JSONObject json) {
        WebViewLoadModel model = new WebViewLoadModel();
        model.json = json;
        return model;
    }
}
