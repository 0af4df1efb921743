/*
 * An IOException that also carries a console result code and trace id.
 */
package com.baidu.dumate.request

import java.io.IOException

class ConsoleApiFailure(
    val resultCode: Int,
    val traceId: String,
    message: String
) : IOException(message)
