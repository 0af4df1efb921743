package com.baidu.dumate.diagnostics

/**
 * 日志类别。决定日志落盘到哪个文件。
 *
 * - [SSE]: 写到 event.log（segments 前缀 sse）
 * - [WSS]: 写到 ws.log（segments 前缀 wss）
 * - [BEHAVIOR]: 写到 main.log（segments 前缀 behavior）
 */
enum class LogCategory(val fileName: String, val segmentPrefix: String) {
    /**
     * Each category writes its own file, so file names must stay distinct.
     */
    SSE("event.log", "sse"),
    WSS("ws.log", "wss"),
    BEHAVIOR("main.log", "behavior")
}
