/*
 * Returns the part of pending that snapshot does not already end with, or nothing if snapshot
 * already contains pending.
 */
package com.baidu.dumate.conversation.data

fun extractNewSuffix(snapshot: String, pending: String): String {
    if (pending.isEmpty() || snapshot.contains(pending)) return ""
    // Longest overlap is tried first, so snapshot "hello wor" and pending "world" match at k=3 and
    // give "ld".
    for (k in minOf(snapshot.length, pending.length) downTo 1) {
        if (snapshot.regionMatches(snapshot.length - k, pending, 0, k)) {
            return pending.substring(k)
        }
    }
    return pending
}
