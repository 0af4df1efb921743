// Part of the backend stand-in (BackendStub): the skills and plugins the input bar offers. Both lists live in the
// stub's memory; a test or run adds entries with addSkill and addPlugin.
package com.baidu.dumate.stub.server

import java.util.concurrent.CopyOnWriteArrayList

class InputState {
    val skills = CopyOnWriteArrayList<Map<String, Any?>>()
    val plugins = CopyOnWriteArrayList<Map<String, Any?>>()
}

fun BackendStub.addSkill(name: String, displayName: String, enabled: Boolean = true) {
    input.skills += mapOf("name" to name, "displayName" to displayName, "source" to "official", "enabled" to enabled)
}

fun BackendStub.addPlugin(id: String, name: String, enabled: Boolean = true) {
    input.plugins += mapOf("id" to id, "name" to name, "pluginStatus" to if (enabled) "enabled" else "disabled")
}

internal fun BackendStub.inputRoutes() {
    // enable=true lists only the skills that are switched on.
    route("GET", "/skills/list") { c ->
        ok(input.skills.filter { c.query["enable"] != "true" || it["enabled"] == true })
    }
    route("GET", "/plugin/list") { ok(mapOf("list" to input.plugins.toList())) }
}
