// Part of the backend stand-in (BackendStub): the "run the same" endpoints. A shared task (its first question, its
// files and skills) lives in the stub's memory under its share code; the files it lists are served by the stub.
package com.baidu.dumate.stub.server

import java.util.concurrent.ConcurrentHashMap

/** Shared tasks by share code: firstQuery, isFilePublic, fileList (url, filename), skills (name, source, url, isPublic). */
val BackendStub.runSameShares: MutableMap<String, Map<String, Any?>> get() = runSameSharesOf.getOrPut(this) { ConcurrentHashMap() }

/** Shares [query] under [code] with the files named (served at the stub's /share/files/{name}, their text being their name). */
fun BackendStub.addRunSameShare(code: String, query: String, vararg files: String) {
    runSameShares[code] = mapOf(
        "firstQuery" to query, "isFilePublic" to true,
        "fileList" to files.map { mapOf("url" to "$origin/share/files/$it", "filename" to it) }, "skills" to emptyList<Any>(),
    )
}

private val runSameSharesOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, MutableMap<String, Map<String, Any?>>>())

internal fun BackendStub.runSameRoutes() {
    route("GET", "/share/square/repeat") { c ->
        runSameShares[c.query["code"]]?.let { ok(it) } ?: json(mapOf("code" to 404, "message" to "share not found"))
    }
    route("POST", "/share/square/repeat/count") { c ->
        if (runSameShares.containsKey(c.body?.get("share_code")?.asString)) ok(null) else json(mapOf("code" to 404, "message" to "share not found"))
    }
    route("GET", "/share/files/{name}") { c -> BackendStub.Reply(200, "\"${c.params.getValue("name")}\"") }
}
