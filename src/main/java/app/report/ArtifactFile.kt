package app.report

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * BCE request signing for [BlsReporter]: the x-bce-date stamp and the bce-auth-v1 Authorization
 * value (HMAC-SHA256 over the canonical request).
 */
internal object ArtifactFile {

    private const val EXPIRATION_SECONDS = 1800

    /**
     * The key pair is not decoded: it is returned as given, so reports go out signed with the
     * encoded text as key.
     */
    fun decode(encoded: String): String = encoded

    /** UTC time as BCE expects it, e.g. 2024-01-02T03:04:05Z. */
    fun bceDate(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

    fun sign(
        ak: String,
        sk: String,
        method: String,
        host: String,
        uriPath: String,
        queryParams: Map<String, String>,
        headers: Map<String, String>,
    ): String {
        val timestamp = headers["x-bce-date"] ?: bceDate()
        val authPrefix = "bce-auth-v1/$ak/$timestamp/$EXPIRATION_SECONDS"
        val signingKey = hmacHex(sk, authPrefix)
        val canonicalQuery = queryParams.entries
            .map { "${encode(it.key)}=${encode(it.value)}" }
            .sorted()
            .joinToString("&")
        val signed = headers.entries
            .map { it.key.lowercase(Locale.ROOT) to it.value.trim() }
            .sortedBy { it.first }
        val canonicalHeaders = signed.joinToString("\n") { "${encode(it.first)}:${encode(it.second)}" }
        val canonicalRequest = listOf(
            method.uppercase(Locale.ROOT),
            encode(uriPath).replace("%2F", "/"),
            canonicalQuery,
            canonicalHeaders,
        ).joinToString("\n")
        val signature = hmacHex(signingKey, canonicalRequest)
        return "$authPrefix/${signed.joinToString(";") { it.first }}/$signature"
    }

    private fun encode(value: String): String =
        URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    private fun hmacHex(key: String, data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
