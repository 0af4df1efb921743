/*
 * Checks that collectShareFiles takes its first refs only from the message whose id equals
 * firstFanoutMessageId. It also checks that it turns a file part's preview path into an upload
 * url.
 */
package com.baidu.dumate.conversation.data.remote.share

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

/** The share snapshot's file parts, rewritten to upload paths, and those of the first asked message. */
class ShareSnapshotParserTest {

    @Test
    fun theFirstFanoutMessagesFilesBecomeTheFirstRefs() {
        val snapshot = JsonParser.parseString(
            """{"messages":[
                {"info":{"id":"m0"},"parts":[{"type":"file","filename":"old.txt","mime":"text/plain","preview":"u/old.txt"}]},
                {"info":{"id":"m1"},"parts":[{"type":"file","filename":"a.txt","mime":"text/plain","preview":"u/a.txt"}]}
            ]}"""
        ).asJsonObject
        // m0's old.txt precedes m1 and is left out of firstRefs. a.txt's preview "u/a.txt" becomes
        // "bos:/dumate-upload/u/a.txt".
        val result = ShareSnapshotParser.collectShareFiles(snapshot, emptyList(), firstFanoutMessageId = "m1")
        assertEquals(listOf("a.txt"), result.firstRefs.map { it.get("filename").asString })
        assertEquals("bos:/dumate-upload/u/a.txt", result.firstRefs.single().get("url").asString)
    }
}
