/*
 * A session record where only id is required; the other fields default to empty, zero or null.
 */
package app.sandbox

data class SessionInfo(
    val id: String,
    val title: String = "",
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val autoModelLevel: String? = null,
)
