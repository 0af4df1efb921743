package model;

import org.json.JSONObject;

/**
 * The result the validation page reports through action_validation_result. It keeps the object as sent.
 */
public class ValidationResultModel {
    public JSONObject json;

    public static ValidationResultModel fromJson(JSONObject json) {
        ValidationResultModel model = new ValidationResultModel();
        model.json = json;
        return model;
    }
}
