/*
 * Writes string span attributes and skips null and empty values, so absent ids never show up as
 * blank attributes. setIdAttributes writes each id under several keys, for example the session id
 * as dumate.session_id, session.id and gen_ai.conversation.id.
 */
package com.baidu.dumate.otel

import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.trace.Span

internal object SpanAttributes {
  fun setIdAttributes(
      span: Span,
      ids: OtelIds,
  ) {
    setAttribute(span, "dumate.request_id", ids.requestId)
    setAttribute(span, "request_id", ids.requestId)
    setAttribute(span, "dumate.session_id", ids.sessionId)
    setAttribute(span, "session.id", ids.sessionId)
    setAttribute(span, "gen_ai.conversation.id", ids.sessionId)
    setAttribute(span, "user.id", ids.uid)
    setAttribute(span, "dumate.uid", ids.uid)
    setAttribute(span, "dumate.device_id", ids.deviceId)
  }

  fun setAttribute(
      span: Span,
      key: String,
      value: String?,
  ) {
    // Both null and "" return here without touching the span.
    if (value.isNullOrEmpty()) return
    span.setAttribute(AttributeKey.stringKey(key), value)
  }
}
