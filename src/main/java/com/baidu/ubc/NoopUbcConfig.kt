/*
 * A UbcConfig with fixed answers: no lists, two retries, nothing blocked, upload and realtime both
 * off.
 */
package com.baidu.ubc

class NoopUbcConfig : UbcConfig {
    override fun getWhiteList(): List<String>? = null

    override fun getBlackList(): List<String>? = null

    override fun getRetryCount(): Int = 2

    override fun isBlocked(id: String?): Boolean = false

    override fun isUploadEnabled(): Boolean = false

    override fun isRealtime(): Boolean = false
}
