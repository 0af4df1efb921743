/*
 * Builds a JSON string holding a status code and the Base64 of deviceInfo, and stores it in the
 * shared static payload field. On any failure, payload keeps its previous value.
 */
package com.baidu.sofire.report;

import android.util.Base64;

import com.baidu.sofire.common.Diagnostics;

import org.json.JSONObject;

public class ReportPayload {

    public static String payload = "";
    public static int status = -1;
    public static String deviceInfo = "";

    /**
     * The parameter shadows the static status field, which this method leaves unchanged.
     */
    public static void buildPayload(int status) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("0", status);
            jo.put("1", Base64.encodeToString(deviceInfo.getBytes(), Base64.DEFAULT));
            payload = jo.toString();
        } catch (Throwable e) {
            int debug = Diagnostics.debugFlag;
        }
    }

}
