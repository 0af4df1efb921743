package netconfig

/**
 * Settings applied to the shared HTTP client: base URL, timeouts in seconds, and the headers and
 * query parameters added to every request.
 */
data class NetConfig(
    val baseUrl: String = "",
    val connectTimeout: Long = 15L,
    val readTimeout: Long = 15L,
    val writeTimeout: Long = 15L,
    val headers: Map<String, String> = emptyMap(),
    val params: Map<String, String> = emptyMap(),
)
