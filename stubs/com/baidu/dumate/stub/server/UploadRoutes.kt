// Part of the backend stand-in (BackendStub): the attachment upload path. It stands in for the STS credential
// endpoint (/system/sessionToken), for the BOS object store those credentials open (bce-java-sdk speaks HTTPS to the
// endpoint the credential names, so the store listens with TLS on 127.0.0.1, its certificate made at first use by the
// JDK's keytool and trusted as the JVM's default), for /file/upload, which turns a stored object into a file path,
// and for the speech recognition (ASR) endpoint.
package com.baidu.dumate.stub.server

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** The object store of one stub: objects by "bucket/key", the session tokens handed out, and its TLS server. */
class UploadState {
    val objects = ConcurrentHashMap<String, ByteArray>()
    val tokens = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpsServer? = null

    /** The store's host:port, its server started on first use. */
    @Synchronized
    fun endpoint(): String {
        val s = server ?: HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { s ->
            // TLS 1.2: the SDK's non-blocking client (httpcore-nio 4.3) stalls in a TLS 1.3 handshake.
            s.httpsConfigurator = object : HttpsConfigurator(Tls.server) {
                override fun configure(params: HttpsParameters) {
                    params.setSSLParameters(Tls.server.defaultSSLParameters.apply { protocols = arrayOf("TLSv1.2") })
                }
            }
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "BosStandIn").apply { isDaemon = true } }
            s.createContext("/") { ex ->
                // Path style: /v1/{bucket}/{key}; the request is signed with a session token this stub issued.
                val name = ex.requestURI.path.removePrefix("/").removePrefix("v1/")
                val token = ex.requestHeaders.getFirst("x-bce-security-token")
                val bytes = ex.requestBody.readBytes()
                val status = when {
                    token == null || token !in tokens -> 403
                    ex.requestMethod != "PUT" || name.count { it == '/' } < 1 -> 405
                    else -> 200.also { objects[name] = bytes }
                }
                if (status == 200) ex.responseHeaders.add("ETag", MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) })
                ex.responseHeaders.add("x-bce-request-id", UUID.randomUUID().toString())
                val body = if (status == 200) ByteArray(0) else """{"code":"AccessDenied","message":"$status","requestId":"stub"}""".toByteArray()
                ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                if (body.isNotEmpty()) ex.responseBody.write(body)
                ex.close()
            }
            s.start()
            server = s
        }
        return "127.0.0.1:${s.address.port}"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** One key pair and self-signed certificate for 127.0.0.1 per JVM; the default TLS context trusts it. */
    private object Tls {
        private const val PASS = "bosstandin"
        private const val KEYS = "dumate.stub.bosKeyStore"
        val server: SSLContext

        init {
            // Each Robolectric sandbox loads this class again, but the trust settings below are the JVM's: the key
            // store's path, kept as a system property, gives every sandbox the same key pair.
            val file = System.getProperty(KEYS)?.let(::File)?.takeIf { it.exists() }
                ?: File.createTempFile("bos-stand-in", ".p12").apply { delete(); deleteOnExit() }.also { file ->
                    val keytool = File(System.getProperty("java.home"), "bin/keytool").path
                    val made = ProcessBuilder(
                        keytool, "-genkeypair", "-alias", "bos", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", file.path, "-storepass", PASS, "-keypass", PASS,
                    ).redirectErrorStream(true).start().waitFor()
                    check(made == 0) { "keytool could not make the BOS stand-in's certificate" }
                    System.setProperty(KEYS, file.path)
                }
            val keys = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASS.toCharArray()) } }
            server = SSLContext.getInstance("TLS", "SunJSSE").apply {
                init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, PASS.toCharArray()) }.keyManagers, null, null)
            }
            // The SDK's non-blocking client builds its own TLS context from the default trust store, so the
            // certificate goes into a trust store of its own that the JVM is pointed at.
            val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("bos", keys.getCertificate("bos")) }
            val store = File.createTempFile("bos-stand-in-trust", ".p12").apply { deleteOnExit() }
            store.outputStream().use { trusted.store(it, PASS.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", store.path)
            System.setProperty("javax.net.ssl.trustStorePassword", PASS)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            SSLContext.setDefault(SSLContext.getInstance("TLS", "SunJSSE").apply {
                init(null, TrustManagerFactory.getInstance("PKIX").apply { init(trusted) }.trustManagers, null)
            })
        }
    }
}

val BackendStub.uploads: UploadState get() = uploadsOf.getOrPut(this) { UploadState() }

private val uploadsOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, UploadState>())

internal fun BackendStub.uploadRoutes() {
    // STS: a fresh temporary key pair and session token per call, for the stub's bucket under a per-user prefix.
    route("GET", "/system/sessionToken") {
        val token = "sts-" + UUID.randomUUID()
        uploads.tokens += token
        ok(
            mapOf(
                "bucket" to "dumate-upload", "accessKeyId" to "ak-" + UUID.randomUUID(), "secretAccessKey" to "sk-" + UUID.randomUUID(),
                "sessionToken" to token, "expiration" to java.time.Instant.now().plusSeconds(3600).toString().substringBefore('.').removeSuffix("Z") + "Z",
                "sessionUniqId" to "stub-user", "endpoint" to uploads.endpoint(),
            )
        )
    }
    // The uploaded object "bos:/bucket/key" becomes a file of the session; an object never stored is refused.
    route("POST", "/file/upload") { c ->
        val objectId = c.body?.get("objectId")?.asString.orEmpty()
        if (uploads.objects[objectId.removePrefix("bos:/")] == null) return@route json(mapOf("code" to 404, "message" to "object not found"))
        ok(mapOf("filePath" to "/workspace/${c.body?.get("sessionId")?.asString.orEmpty()}/${objectId.substringAfterLast('/')}"))
    }
    // Speech recognition: the stand-in cannot hear, so the "audio" a run recorded is read back as UTF-8 text from
    // the stored object its presigned speech_url names; a URL to no stored object is a speech error.
    route("POST", "/rest/2.0/speech/publiccloudspeech/v1/asr/topspeed") { c ->
        val name = runCatching { java.net.URI(c.body?.get("speech_url")?.asString).path.removePrefix("/").removePrefix("v1/") }.getOrNull()
        val audio = name?.let { uploads.objects[it] }
            ?: return@route json(mapOf("error_code" to 3301, "error_message" to "speech quality error"))
        json(mapOf("error_code" to 0, "error_message" to "success", "result" to listOf(String(audio, Charsets.UTF_8).trim())))
    }
}
