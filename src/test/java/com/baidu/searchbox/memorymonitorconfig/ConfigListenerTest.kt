/*
 * Sends versioned JSON commands to ConfigListener and reads the outcome back from MemoryKV under
 * mem_config. Each command is an ActionData carrying a version and data, built by command().
 */
package com.baidu.searchbox.memorymonitorconfig

import com.baidu.searchbox.net.update.v2.ActionData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The memory-monitor config: a new version is stored with omitted keys reset; the same version is refused. */
@RunWith(RobolectricTestRunner::class)
class ConfigListenerTest {
    private fun command(version: String, data: JSONObject) = ActionData<JSONObject>().apply {
        this.version = version
        this.data = data
    }

    @Test
    fun newVersionIsStoredAndSameVersionIsRefused() {
        val context = RuntimeEnvironment.getApplication()
        val listener = ConfigListener()
        val kv = MemoryKV.getInstance()
        // A period of 99 is stored first, so the test can see it reset to 30 when the new config
        // leaves that key out.
        kv.putStringWrapper("mem_config", "memory_ctrl_period", "99")

        assertTrue(listener.executeCommand(context, "p", "mem_config", command("7", JSONObject().put("switch", "1"))))
        assertEquals("7", listener.getLocalVersion(context, "p", "mem_config"))
        assertEquals("1", kv.getStringWrapper("mem_config", "switch", "0"))
        // The new config omits memory_ctrl_period, yet it reads 30, not 99 or empty.
        assertEquals("30", kv.getStringWrapper("mem_config", "memory_ctrl_period", ""))

        // A second command with the same version 7 must return false and leave switch at 1.
        assertFalse(listener.executeCommand(context, "p", "mem_config", command("7", JSONObject().put("switch", "0"))))
        assertEquals("1", kv.getStringWrapper("mem_config", "switch", "0"))
    }
}
