package com.baidu.dumate.otel

/**
 * When enabled is false, start returns before any SDK is built. A null or blank endpoint disables
 * OTLP export.
 */
class TelemetryConfig
@JvmOverloads
constructor(
  val enabled: Boolean,
  val endpoint: String?,
  val serviceVersion: String,
  val environment: LibOTelEnvironment,
  val appVersion: String,
  /** 经营渠道；非空时写入 resource "dumate.distribution_source"。 */
  val distributionSource: String?,
  val headersProvider: (() -> Map<String, String>)?,
  val enableConsoleExporter: Boolean = false,
  /** Set by a caller that has already restored the tracing state; OtelTracing does not read it. */
  val skipStateInit: Boolean = false,
)
