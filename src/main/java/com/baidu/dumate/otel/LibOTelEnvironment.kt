/*
 * Parses an environment string: only a trimmed, case-insensitive "sandbox" gives SANDBOX, and
 * anything else, including null, gives PROD.
 */
package com.baidu.dumate.otel

enum class LibOTelEnvironment(
  val value: String,
) {
  PROD("prod"),
  SANDBOX("sandbox"),
  ;

  companion object {
    @JvmStatic
    fun from(value: String?): LibOTelEnvironment {
      val normalized = value?.trim()?.lowercase()
      return if (normalized == SANDBOX.value) SANDBOX else PROD
    }
  }
}
