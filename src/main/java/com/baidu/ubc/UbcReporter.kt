package com.baidu.ubc

/**
 * The name the scheme handlers use for the product event reporter.
 */
typealias UbcReporter = DumateUbcManager
