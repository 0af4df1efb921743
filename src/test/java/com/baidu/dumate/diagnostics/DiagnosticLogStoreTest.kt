/*
 * Checks that a DiagnosticLogStore keeps events apart by scope: a snapshot of one scope copies
 * only that scope's log into the output directory, and a scope such as "../etc" is refused with
 * IllegalArgumentException.
 */
package com.baidu.dumate.diagnostics

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Diagnostic events are written per scope and exported as a snapshot of log files. */
class DiagnosticLogStoreTest {
    @Test
    fun writtenEventAppearsInScopeSnapshot() = runBlocking {
        val root = Files.createTempDirectory("diag").toFile()
        val out = Files.createTempDirectory("snap").toFile()
        DiagnosticLogStore(root).use { store ->
            store.writeEvent("s1", LogCategory.SSE, "sse.open", metadata = mapOf("k" to "v"))
            // This event is in another scope and must not show up in the s1 snapshot.
            store.writeEvent("s2", LogCategory.SSE, "sse.other")
            val files = store.snapshotFiles("s1", out)
            // The snapshot file is named from the scope and the lowercased category, so s1 with
            // SSE gives s1-sse.log.
            assertEquals(listOf(File(out, "s1-sse.log")), files)
            val text = files.single().readText()
            // The log text is passed as the assertion message, so a failure prints what was
            // written.
            assertTrue(text, text.contains("sse.open") && !text.contains("sse.other"))
        }
    }

    @Test(expected = IllegalArgumentException::class)
    fun snapshotRejectsScopeOutsideThePattern() = runBlocking<Unit> {
        DiagnosticLogStore(Files.createTempDirectory("diag").toFile()).use { store ->
            store.snapshotFiles("../etc", Files.createTempDirectory("snap").toFile())
        }
    }
}
