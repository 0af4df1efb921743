// Stand-in for the Poly cashier SDK's error record (com.baidu.poly.core.error.ErrorInfo): a message and a throwable,
// as JSON for the statistics events.
package com.baidu.poly.core.error;

import org.json.JSONObject;

public class ErrorInfo {
    private final String message;
    private final Throwable error;

    public ErrorInfo(Throwable error) {
        this("", error);
    }

    public ErrorInfo(String message, Throwable error) {
        this.message = message;
        this.error = error;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", message == null ? "" : message);
            json.put("exception", error == null ? "" : String.valueOf(error));
        } catch (Exception ignored) {
            // Strings are always accepted.
        }
        return json.toString();
    }
}
