// Stand-in for the UBC telemetry SDK's event interface (Baidu SDK, not served by any registry).
// Its service is UBCEventRecorder, which keeps the events instead of uploading them.
package com.baidu.ubc;

import com.baidu.pyramid.runtime.service.ServiceReference;

import org.json.JSONObject;

public interface UBCManager {
    ServiceReference<UBCManager> SERVICE_REFERENCE =
            new ServiceReference<>("ubc.UBC", UBCEventRecorder::new);

    void onEvent(String eventId, JSONObject content);

    void onEvent(String eventId, JSONObject content, int option);

    String getUploadType(String eventId);
}
