// Part of the backend stand-in (BackendStub): the start-up and telemetry endpoints. The network probe's
// root, IP location and the browser settings answer from the stub's memory; BLS log records are kept in order of arrival
// so a test can read what the app sent (the signature is not checked).
package com.baidu.dumate.stub.server

import java.util.concurrent.CopyOnWriteArrayList

/** BLS records posted by the app: logstore name to the raw request body. */
val BackendStub.blsRecords: MutableList<Pair<String, String>> get() = blsRecordsOf.getOrPut(this) { CopyOnWriteArrayList() }

private val blsRecordsOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, MutableList<Pair<String, String>>>())

internal fun BackendStub.startRoutes() {
    // The network probe's target: the root of the origin.
    route("GET", "/") { json(emptyMap<String, Any>()) }
    route("GET", "/common/location/ip") { ok(mapOf("address" to "stub city")) }
    route("GET", "/location/ip") { ok(mapOf("address" to "stub city")) }
    route("GET", "/browser/data-setting") { ok(mapOf("persist" to browserPersist)) }
    route("POST", "/browser/data-setting/update") { c ->
        browserPersist = c.body?.get("persist")?.asBoolean ?: browserPersist
        ok(null)
    }
    // The sandbox a test set runs for any session (as its replies report it); none: inactive.
    route("GET", "/browser-sandbox") { ok(browserSandbox?.plus("active" to true) ?: mapOf("active" to false)) }
    route("POST", "/logstore/{name}/logrecord") { c ->
        blsRecords.add(c.params.getValue("name") to (c.body?.toString() ?: ""))
        json(emptyMap<String, Any>())
    }
}
