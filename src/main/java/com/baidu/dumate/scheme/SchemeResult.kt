/*
 * Outcome returned by scheme handlers: Success carries an optional data map that defaults to null,
 * and Failure wraps a SchemeError.
 */
package com.baidu.dumate.scheme

/**
 * Scheme 处理结果
 */
sealed class SchemeResult {
    /** 处理成功 */
    data class Success(val data: Map<String, Any>? = null) : SchemeResult() {
        override fun toString(): String = "Success(data=$data)"
    }

    /** 处理失败 */
    data class Failure(val error: SchemeError) : SchemeResult() {
        override fun toString(): String = "Failure(error=$error)"
    }
}
