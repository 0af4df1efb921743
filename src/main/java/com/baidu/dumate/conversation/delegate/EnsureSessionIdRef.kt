/*
 * Wraps H5ChatDelegate.ensureSessionId as a suspend function value that yields a nullable session
 * id.
 */
package com.baidu.dumate.conversation.delegate

internal class EnsureSessionIdRef(private val delegate: H5ChatDelegate) : suspend () -> String? {
    override suspend fun invoke() = delegate.ensureSessionId()
}
