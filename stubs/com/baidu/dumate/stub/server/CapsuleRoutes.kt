// Part of the backend stand-in (BackendStub): the home screen's scenario capsules. The capsules a test adds live in the
// stub's memory and are handed out, in the order added.
package com.baidu.dumate.stub.server

import java.util.concurrent.CopyOnWriteArrayList

/** The capsules, as the backend sends them (firstLevelCapsule, action, prompt, secondLevelCapsules ...). */
val BackendStub.capsules: MutableList<Map<String, Any?>> get() = capsulesOf.getOrPut(this) { CopyOnWriteArrayList() }

/** Adds a first-level capsule [title] doing [action] with [prompt]; an "expand" one carries [secondaries] (title to prompt). */
fun BackendStub.addCapsule(title: String, action: String, prompt: String = "", vararg secondaries: Pair<String, String>) {
    capsules += mapOf(
        "firstLevelCapsule" to title, "action" to action, "prompt" to prompt,
        "secondLevelCapsules" to secondaries.map { (t, p) -> mapOf("secondLevelCapsule" to t, "action" to "fill_prompt", "prompt" to p) },
    )
}

private val capsulesOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, MutableList<Map<String, Any?>>>())

internal fun BackendStub.capsuleRoutes() {
    // The list goes under the backend's "Capsules" key.
    route("GET", "/nologin/homepage/capsules") {
        json(mapOf("code" to 0, "success" to true, "message" to "success", "result" to mapOf("Capsules" to capsules.toList())))
    }
}
