package com.baidu.ubc

/**
 * The name most screens use for the product event reporter.
 */
typealias UbcLogger = DumateUbcManager
