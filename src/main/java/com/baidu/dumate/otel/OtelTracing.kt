/*
 * Holds one process-wide OpenTelemetry SDK and opens chat-turn spans and their child spans on it.
 * start builds the SDK once, with an OTLP HTTP batch exporter, a console exporter or both, and
 * registers it globally; if bootstrap fails, sdk stays null. Every span method checks both sdk and
 * the runtime reporting switch, through isActive or getTracer, and returns null instead of
 * throwing. The uid and device id stored by updateIds are merged with each span's request and
 * session ids. A turn span takes pending voice uploads into a ui.voice.upload child, and
 * turn-scoped spans find their parent through the traceparent that TurnContextCache holds.
 */
package com.baidu.dumate.otel

import android.os.Build
import com.baidu.dumate.diagnostics.DiagnosticIdentity
import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.baggage.propagation.W3CBaggagePropagator
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator
import io.opentelemetry.context.Context
import io.opentelemetry.context.propagation.ContextPropagators
import io.opentelemetry.context.propagation.TextMapGetter
import io.opentelemetry.context.propagation.TextMapPropagator
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.resources.Resource
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.SpanProcessor
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * OTel 埋点入口。
 *
 * - [TelemetryConfig.enabled] = false 则不初始化
 * - 构建 Resource、Tracer、OtlpHttpSpanExporter、SDKTracerProvider
 * - 提供业务层手动埋点入口
 */
object OtelTracing {
  /**
   * Null means start was never run, the config was disabled, or bootstrap failed; it is volatile
   * so other threads see the value start assigns.
   */
  @Volatile
  private var sdk: OpenTelemetrySdk? = null

  /**
   * Written on every span as dumate.launch_id when it is non-empty.
   */
  @Volatile
  private var launchId: String? = null
  /**
   * Set before the SDK is built, so a failed bootstrap is never retried and sdk stays null for the
   * rest of the process.
   */
  private val initialized = AtomicBoolean(false)
  /**
   * Replaced as a whole inside synchronized(this); span methods read one snapshot without locking.
   */
  @Volatile
  private var ids: OtelIds = OtelIds()

  /**
   * Runtime reporting switch, separate from TelemetryConfig.enabled; it starts true, so tracing is
   * active as soon as sdk is built.
   */
  @Volatile
  private var enabled: Boolean = true

  @JvmStatic
  fun start(config: TelemetryConfig) {
    // Returns before the compare-and-set, so a later call with an enabled config can still
    // initialize.
    if (!config.enabled) {
      OtelLogger.info("LibOTel", "tracing disabled")
      return
    }
    // Every call after the first that gets here is ignored, even if its config differs.
    if (!initialized.compareAndSet(false, true)) return
    try {
      sdk = createSdk(config)
      OtelLogger.info(
          "LibOTel",
          "tracing enabled: service=dumate-android " +
              "namespace=${config.environment.value} endpoint=${config.endpoint}",
      )
    } catch (throwable: Throwable) {
      // Leaves isActive false; initialized stays true, so tracing stays off until the process
      // restarts.
      sdk = null
      OtelLogger.error("LibOTel", "bootstrap failed, tracing disabled", throwable)
    }
  }

  @JvmStatic
  fun clearPendingVoiceUploads() {
    try {
      VoiceUploadQueue.instance.clear()
    } catch (throwable: Throwable) {
      OtelLogger.error("LibOTel", "clearPendingVoiceUploads failed", throwable)
    }
  }

  @JvmStatic
  @JvmOverloads
  fun flush(reason: String = "force") {
    // Does nothing before a successful start.
    val provider = sdk?.sdkTracerProvider ?: return
    try {
      val result = provider.forceFlush()
      // The callback runs once the export finishes, so flush only logs the outcome and does not
      // wait for it.
      result.whenComplete {
        if (result.isSuccess) {
          OtelLogger.verbose("LibOTel", "flush($reason) ok")
        } else {
          OtelLogger.warn("LibOTel", "flush($reason) failed: ${result.failureThrowable?.message}")
        }
      }
    } catch (throwable: Throwable) {
      OtelLogger.error("LibOTel", "forceFlush($reason) failed", throwable)
    }
  }

  @JvmStatic
  fun isActive(): Boolean = sdk != null && enabled

  @JvmStatic
  fun recordVoiceUpload(upload: VoiceUploadRecord) {
    // When inactive, the upload is dropped rather than queued for later.
    if (!isActive()) return
    try {
      VoiceUploadQueue.instance.enqueue(upload)
    } catch (throwable: Throwable) {
      OtelLogger.error("LibOTel", "recordVoiceUpload failed", throwable)
    }
  }

  @JvmStatic
  @JvmOverloads
  fun updateIds(
      uid: String? = null,
      deviceId: String? = null,
  ) {
    // The lock makes the read-merge-write atomic, so two concurrent updates cannot overwrite each
    // other's merge.
    synchronized(this) { ids = ids.mergeWith(OtelIds(uid = uid, deviceId = deviceId)).sanitized() }
  }

  /** Device id and, once signed in, the user of [identity]; an absent value keeps the stored one. */
  @JvmStatic
  @JvmOverloads
  fun updateIdentity(deviceId: String? = null, identity: DiagnosticIdentity? = null) =
      updateIds(uid = identity?.userId, deviceId = deviceId ?: identity?.deviceId)

  @JvmStatic
  fun forceFlush(reason: String) = flush(reason)

  @JvmStatic
  fun clearVoiceUploads() = clearPendingVoiceUploads()

  /**
   * Uses the defaults of startChatTurn for trigger, askSource and the other optional arguments.
   */
  @JvmStatic
  fun startTurnSpan(requestId: String?, sessionId: String?): TracedSpan? = startChatTurn(requestId, sessionId)

  @JvmStatic
  fun setLaunchId(id: String?) {
    launchId = id
  }

  @JvmStatic
  fun setReportingEnabled(value: Boolean) {
    // Setting the current value again does nothing and logs nothing.
    if (enabled == value) return
    enabled = value
    // Switching off flushes spans that are already queued, then clears cached turn contexts and
    // pending voice uploads; switching back on does not restore them.
    if (!value) {
      flush("switch_off")
      try {
        TurnContextCache.clear()
        VoiceUploadQueue.instance.clear()
      } catch (throwable: Throwable) {
        OtelLogger.error("LibOTel", "clear on switch_off failed", throwable)
      }
    }
    OtelLogger.info(
        "LibOTel",
        "reporting ${if (value) "resumed" else "paused"}, configured=${sdk != null}",
    )
  }

  /**
   * 启动对话轮次的顶级 span（无父级），并挂载待上报的语音记录。
   *
   * request_id 为空、未激活监控或 tracer 不可用时跳过，返回 null，不影响业务。
   */
  @JvmStatic
  @JvmOverloads
  fun startChatTurn(
      requestId: String?,
      sessionId: String? = null,
      trigger: String = "user_input",
      askSource: String = "other",
      passiveAskType: String? = null,
      execEnv: String? = null,
      accountName: String? = null,
  ): TracedSpan? {
    // The request id may come from the argument or from the stored ids; the request-id check runs
    // before the active check, so a missing id is logged even while tracing is off.
    val mergedIds = ids.mergeWith(OtelIds(requestId = requestId, sessionId = sessionId)).sanitized()
    if (mergedIds.requestId == null) {
      OtelLogger.warn("LibOTel", "turn skipped: request_id empty session_id=$sessionId")
      return null
    }
    if (!isActive()) {
      OtelLogger.warn("LibOTel", "turn skipped: tracing not enabled request_id=${mergedIds.requestId}")
      return null
    }
    return try {
      // getTracer returns null when reporting is off, which leads to the tracer-unavailable branch
      // below.
      val span = getTracer()
          ?.spanBuilder("ui.chat.turn")
          ?.setSpanKind(SpanKind.INTERNAL)
          ?.setNoParent()
          ?.startSpan()
      if (span == null) {
        OtelLogger.warn("LibOTel", "turn skipped: tracer unavailable request_id=${mergedIds.requestId}")
        return null
      }
      span.setAttribute("apm.operation", "ui.chat.turn")
      span.setAttribute("gen_ai.kind", "agent")
      SpanAttributes.setIdAttributes(span, mergedIds)
      SpanAttributes.setAttribute(span, "dumate.account_name", accountName)
      SpanAttributes.setAttribute(span, "dumate.launch_id", launchId)
      SpanAttributes.setAttribute(span, "dumate.turn.trigger", trigger)
      SpanAttributes.setAttribute(span, "dumate.turn.ask_source", askSource)
      // For example, askSource "passive_ask" with passiveAskType "x" writes
      // dumate.turn.passive_ask_type=x; for any other askSource the type is never written.
      if (askSource == "passive_ask") {
        SpanAttributes.setAttribute(
          span,
          "dumate.turn.passive_ask_type",
          passiveAskType,
        )
      }
      SpanAttributes.setAttribute(span, "dumate.session.exec_env", execEnv)
      // Runs before the TracedSpan is built, so voice_files is already on the turn span when it is
      // returned.
      attachVoiceUploads(span, mergedIds)
      val turn = TracedSpan(span, "ui.chat.turn", mergedIds, sampled = true)
      OtelLogger.info(
          "LibOTel",
          "turn started: trace_id=${turn.traceId} request_id=${mergedIds.requestId} session_id=${mergedIds.sessionId}",
      )
      turn
    } catch (t: Throwable) {
      OtelLogger.error("LibOTel", "startChatTurn failed", t)
      null
    }
  }

  /**
   * 启动挂在当前对话轮次下的子 span。
   *
   * 从 [TurnContextCache] 取当前轮次上下文，以其 traceparent 作为父级；
   * request_id 取自轮次上下文，session_id 使用传入值。
   *
   * 轮次上下文为 null（无激活轮次）时返回 null。
   */
  @JvmStatic
  @JvmOverloads
  fun startTurnScopedSpan(
      name: String,
      sessionId: String?,
      attributes: Map<String, String> = emptyMap(),
  ): TracedSpan? {
    // A missing turn context for this session means no span.
    val turn = TurnContextCache.get(sessionId) ?: return null
    return try {
      // The request id comes from the cached turn, not the caller; the session id is the one
      // passed in.
      val mergedIds =
          ids.mergeWith(OtelIds(requestId = turn.requestId, sessionId = sessionId)).sanitized()
      val span = getTracer()
          ?.spanBuilder(name)
          ?.setSpanKind(SpanKind.INTERNAL)
          ?.setParent(parentContext(turn.traceparent))
          ?.startSpan() ?: return null
      span.setAttribute("apm.operation", name)
      SpanAttributes.setIdAttributes(span, mergedIds)
      SpanAttributes.setAttribute(span, "dumate.launch_id", launchId)
      // Empty values are skipped by SpanAttributes.setAttribute.
      for ((key, value) in attributes) {
        SpanAttributes.setAttribute(span, key, value)
      }
      // sampled is not passed here, so the TracedSpan default applies.
      TracedSpan(span, name, mergedIds)
    } catch (t: Throwable) {
      OtelLogger.error("LibOTel", "startTurnScopedSpan($name) failed", t)
      null
    }
  }

  /** 若有待上报的语音记录，则写入父 span 的 voice_files 属性，并在其下创建 ui.voice.upload 子 span。 */
  private fun attachVoiceUploads(
      parentSpan: Span,
      ownIds: OtelIds,
  ) {
    try {
      val uploads = VoiceUploadQueue.instance.takeAll()
      if (uploads.isEmpty()) return
      // If serialize returns null, nothing is written and no child span is created.
      val serialized = VoiceUploadQueue.instance.serialize(uploads) ?: return
      SpanAttributes.setAttribute(parentSpan, "voice_files", serialized)

      val voiceSpan = getTracer()
          ?.spanBuilder("ui.voice.upload")
          ?.setSpanKind(SpanKind.INTERNAL)
          ?.setParent(Context.root().with(parentSpan))
          ?.startSpan() ?: return
      voiceSpan.setAttribute("apm.operation", "ui.voice.upload")
      SpanAttributes.setIdAttributes(voiceSpan, ownIds)
      SpanAttributes.setAttribute(voiceSpan, "dumate.launch_id", launchId)
      SpanAttributes.setAttribute(voiceSpan, "voice_files", serialized)
      // Ended at once, so the upload span is a marker with almost no duration.
      voiceSpan.end()
    } catch (t: Throwable) {
      // A failure here only loses the voice data; startChatTurn still returns the turn span.
      OtelLogger.error("LibOTel", "attachVoiceUploads failed", t)
    }
  }

  private fun buildResource(config: TelemetryConfig): Resource {
    val namespace = config.environment.value
    val attrs =
        Attributes.builder()
            .put("service.name", "dumate-android")
            .put("service.namespace", "dumate")
            .put("service.version", config.serviceVersion)
            .put("service.instance.id", UUID.randomUUID().toString())
            .put("dumate.product", "dumate")
            .put("dumate.platform", "android")
            .put("dumate.app.version", config.appVersion)
            .put("os.type", "android")
            .put("os.version", Build.VERSION.RELEASE ?: "")
            .put("device.model.identifier", Build.MODEL ?: "")
            .put("device.manufacturer", Build.MANUFACTURER ?: "")
            .put("deployment.environment.name", namespace)
            .put("env", namespace)
    // An empty distribution source is dropped in the same way as null.
    val source = config.distributionSource?.takeIf { it.isNotEmpty() }
    if (source != null) {
      attrs.put("dumate.distribution_source", source)
    }
    val resourceAttrs = attrs.build()
    OtelLogger.debug("LibOTel", "resource: $resourceAttrs")
    // The attributes built here override the SDK default resource values with the same keys, such
    // as service.name.
    return Resource.getDefault().merge(Resource.create(resourceAttrs))
  }

  private fun createSdk(config: TelemetryConfig): OpenTelemetrySdk {
    // A null or whitespace-only endpoint means no OTLP exporter is added.
    val exportEndpoint = config.endpoint?.trim()
    val processors = mutableListOf<SpanProcessor>()
    if (!exportEndpoint.isNullOrEmpty()) {
      val exporterBuilder =
          OtlpHttpSpanExporter.builder()
              .setEndpoint(exportEndpoint)
              .setTimeout(10, TimeUnit.SECONDS)
              .setComponentLoader(DelegatingComponentLoader.defaultLoader())
      val headersProvider = config.headersProvider
      if (headersProvider != null) {
        // Passed as a supplier, so headersProvider is invoked by the exporter rather than read
        // once here.
        exporterBuilder.setHeaders { headersProvider() }
      }
      val otlpExporter = exporterBuilder.build()
      processors +=
          BatchSpanProcessor.builder(LoggingSpanExporter(otlpExporter))
              .setScheduleDelay(3, TimeUnit.SECONDS)
              .setMaxQueueSize(512)
              .build()
    }
    if (config.enableConsoleExporter) {
      // The console exporter is called synchronously as each span ends.
      processors += SimpleSpanProcessor.create(LogSpanExporter())
    }
    // With neither exporter configured this throws IllegalStateException, which start catches,
    // leaving tracing disabled.
    if (processors.isEmpty()) error("no exporter configured")

    val providerBuilder = SdkTracerProvider.builder().setResource(buildResource(config))
    processors.forEach { providerBuilder.addSpanProcessor(it) }

    return OpenTelemetrySdk.builder()
        .setTracerProvider(providerBuilder.build())
        .setPropagators(
            ContextPropagators.create(
                TextMapPropagator.composite(
                    W3CTraceContextPropagator.getInstance(),
                    W3CBaggagePropagator.getInstance(),
                ),
            ),
        )
        .buildAndRegisterGlobal()
  }

  /**
   * 从 W3C traceparent 字符串构造父 [Context]，供 spanBuilder.setParent 使用。
   * traceparent 为 null/空串或解析失败时返回 [Context.root]，保持顶级 span 语义。
   */
  private fun parentContext(traceparent: String?): Context {
    // Null or empty traceparent gives a root parent without going through the propagator.
    if (traceparent.isNullOrEmpty()) return Context.root()
    val carrier = mapOf("traceparent" to traceparent)
    return try {
      // Only the traceparent key is in the carrier, so the baggage propagator finds nothing and
      // only span context is extracted.
      GlobalOpenTelemetry.get()
          .propagators.textMapPropagator.extract(Context.root(), carrier, MapTextGetter)
    } catch (t: Throwable) {
      OtelLogger.error("LibOTel", "parentContext failed", t)
      Context.root()
    }
  }

  /**
   * Returns null whenever reporting is paused, even with a built SDK, so every span-creating path
   * skips cleanly.
   */
  private fun getTracer(): Tracer? =
      if (enabled) sdk?.getTracer("dumate.ui.chat", "1.0.0") else null

  /**
   * Lets the propagator read the single traceparent entry from a plain map; a null carrier yields
   * null.
   */
  private object MapTextGetter : TextMapGetter<Map<String, String>> {
    override fun keys(carrier: Map<String, String>): Iterable<String> = carrier.keys

    override fun get(
        carrier: Map<String, String>?,
        key: String,
    ): String? = carrier?.get(key)
  }
}
