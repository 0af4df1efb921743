package model;

import org.json.JSONObject;

/**
 * The view settings the validation page asks for through action_validation_view_setting. It keeps the object as sent.
 */
public class ViewSettingModel {
    public JSONObject json;

    public static ViewSettingModel fromJson(JSONObject json) {
        ViewSettingModel model = new ViewSettingModel();
        model.json = json;
        return model;
    }
}
