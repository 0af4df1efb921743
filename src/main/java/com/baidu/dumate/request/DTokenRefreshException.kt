/*
 * An exception whose message always starts with the DToken refresh failure prefix.
 */
package com.baidu.dumate.request

internal class DTokenRefreshException(message: String) :
    Exception("DToken refresh failed: $message")
