// Part of the backend stand-in (BackendStub): the file library's endpoints. Artifacts, their favourite flag, the
// preview answer, share links and published pages live in the stub's memory; a download answers a short text.
package com.baidu.dumate.stub.server

import java.net.URLEncoder
import java.util.UUID

/**
 * Adds an artifact to [sessionId]'s files (as the agent would have produced it) and returns its id. The file
 * type is what the library filters on ("document", "image", "code", "web", ...).
 */
fun BackendStub.addArtifact(sessionId: String, filename: String, fileType: String, isFavorite: Boolean = false, size: Long = 1024L): String {
    val id = "art_" + UUID.randomUUID().toString().replace("-", "").take(12)
    val now = System.currentTimeMillis() + artifacts.size
    artifacts[id] = linkedMapOf(
        "artifactID" to id, "sessionID" to sessionId,
        "sessionTitle" to (sessions[sessionId]?.get("title") ?: "New session"), "sessionTimeUpdated" to now,
        "filename" to filename, "fileExtension" to filename.substringAfterLast('.', ""),
        "path" to "/workspace/$filename", "relativePath" to filename, "fileType" to fileType,
        "mimeType" to if (fileType == "image") "image/" + filename.substringAfterLast('.') else "application/octet-stream",
        "size" to size, "isFavorite" to isFavorite, "source" to "agent", "uploadStatus" to "done",
        "previewStatus" to "ready", "previewMode" to "web", "timeUpdated" to now,
        "downloadUrl" to "$origin/files/$id/" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20"),
    )
    return id
}

internal fun BackendStub.artifactRoutes() {
    route("GET", "/session/artifacts") { c ->
        val q = c.query
        val keyword = q["keyword"]?.lowercase()
        var list = artifacts.values.filter { a ->
            (q["favorite_only"] != "true" || a["isFavorite"] == true) &&
                (keyword == null || (a["filename"] as String).lowercase().contains(keyword)) &&
                (q["file_type"] == null || a["fileType"] == q["file_type"]) &&
                (q["source"] == null || a["source"] == q["source"]) &&
                (q["file_extension"] == null || q["file_extension"]!!.split(",").contains(a["fileExtension"]))
        }
        list = when (q["sort_by"]) {
            "name" -> list.sortedBy { it["filename"] as String }
            // Newest session first, its files newest first.
            "session" -> list.sortedWith(compareByDescending<Map<String, Any?>> { a -> (sessions[a["sessionID"]]?.get("time") as? Map<*, *>)?.get("updated") as? Long ?: 0L }
                .thenByDescending { it["timeUpdated"] as Long })
            "size" -> list.sortedByDescending { it["size"] as Long }
            else -> list.sortedByDescending { it["timeUpdated"] as Long }
        }
        // The cursor is the id of the last item of the previous page.
        val start = q["cursor"]?.let { cur -> list.indexOfFirst { it["artifactID"] == cur } + 1 } ?: 0
        val limit = q["limit"]?.toIntOrNull() ?: 100
        val page = list.drop(start).take(limit)
        val more = start + page.size < list.size
        // Each file reports its session's pin as it stands now.
        json(mapOf("items" to page.map { it + ("isPinned" to (sessions[it["sessionID"] ?: ""]?.get("isPinned") == true)) },
            "nextCursor" to if (more) page.last()["artifactID"] else null))
    }
    // The file behind an artifact's downloadUrl: a short text naming it.
    route("GET", "/files/{id}/{name}") { c ->
        if (!artifacts.containsKey(c.params.getValue("id"))) return@route BackendStub.Reply(404, """{"message":"artifact not found"}""")
        BackendStub.Reply(200, "content of ${c.params.getValue("name")}", listOf("Content-Type" to "application/octet-stream"))
    }
    route("PATCH", "/session/artifacts/{id}") { c ->
        val a = artifacts[c.params.getValue("id")] ?: return@route BackendStub.Reply(404, """{"message":"artifact not found"}""")
        c.body?.get("isFavorite")?.takeIf { !it.isJsonNull }?.let { a["isFavorite"] = it.asBoolean }
        json(a)
    }
    route("GET", "/session/{sid}/artifact/preview") { c ->
        val sid = c.params.getValue("sid")
        val a = artifacts.values.firstOrNull {
            it["sessionID"] == sid && (it["artifactID"] == c.query["artifactID"] || it["relativePath"] == c.query["path"])
        } ?: return@route BackendStub.Reply(404, """{"message":"artifact not found"}""")
        json(a + ("previewUrl" to "$origin/preview/${a["artifactID"]}"))
    }
    route("POST", "/artifacts/manage/share") { c ->
        val id = c.body?.get("artifactId")?.asString
        if (id == null || !artifacts.containsKey(id)) return@route ok(mapOf("failReason" to "artifact not found"))
        val shareId = shares.getOrPut(id) { "shr_" + UUID.randomUUID().toString().take(8) }
        ok(mapOf("shareId" to shareId, "shareUrl" to "/s/$shareId"))
    }
    route("POST", "/artifacts/manage/getShareResult") { c ->
        val shareId = c.body?.get("shareId")?.asString
        if (shareId == null || !shares.containsValue(shareId)) return@route ok(mapOf("shareStatus" to "failed", "failReason" to "no such share"))
        ok(mapOf("shareStatus" to "done", "shareUrl" to "/s/$shareId"))
    }
    route("GET", "/artifacts/manage/publishInfo") { c ->
        ok(publishes[c.query["sessionId"] + "|" + c.query["originPath"]])
    }
    route("POST", "/artifacts/manage/publish") { c ->
        val b = c.body ?: return@route BackendStub.Reply(400, """{"message":"no body"}""")
        val suffix = b.get("artifactSuffix")?.asString.orEmpty()
        val info = mapOf(
            "publishId" to "pub_" + UUID.randomUUID().toString().take(8), "publishStatus" to "done",
            "artifactSuffix" to suffix, "urlPrefix" to "$origin/p/", "url" to "$origin/p/$suffix",
            "timeUpdated" to (b.get("timeUpdated")?.asLong ?: System.currentTimeMillis()),
        )
        publishes[b.get("sessionId")?.asString + "|" + b.get("originPath")?.asString] = info
        ok(info)
    }
}
