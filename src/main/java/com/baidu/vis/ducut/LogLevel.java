package com.baidu.vis.ducut;

/** 日志级别 */

public enum LogLevel {
    /** 关闭日志 */
    OFF_LOG,

    /** 关键级别 */
    CRITICAL_LOG,

    /** 错误级别 */
    ERROR_LOG,

    /** 警告级别 */
    WARN_LOG,

    /** 信息级别 */
    INFO_LOG,

    /** 调试级别 */
    DEBUG_LOG,

    /** 诊断级别 */
    TRACE_LOG
}
