/*
 * Builds a BceDnsTransmitter for a.example, then appends b.example and a second a.example. It
 * checks the request parameters: joined hosts, account id, address type, an expiry, an MD5 sign
 * and no tag key.
 */
package com.baidu.searchbox.dns.transmit

import com.baidu.searchbox.dns.util.DnsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HTTP DNS: a single-host request is signed over "hosts-secret-expiry" with the app's BCE config. */
@RunWith(RobolectricTestRunner::class)
class BceDnsTransmitterTest {
    @Test
    fun singleHostRequestIsSignedOverJoinedHostsSecretAndExpiry() {
        val transmitter = BceDnsTransmitter(false, "a.example", 1)
        transmitter.appendHost("b.example")
        // Appending a host already present must not add it again, so dn still lists two hosts.
        transmitter.appendHost("a.example")

        val params = transmitter.getParameters()

        assertEquals("a.example,b.example", params["dn"])
        assertEquals("YOUR_BCE_ACCOUNT_ID", params["account_id"])
        assertEquals("ipv4", params["type"])
        val expiry = params["t"] as String
        // The sign is recomputed from the joined hosts, the secret and the returned expiry t,
        // joined by hyphens in that order.
        assertEquals(DnsUtil.toMd5("a.example,b.example-YOUR_BCE_SECRET-$expiry".toByteArray(), false), params["sign"])
        assertFalse(params.containsKey("tag"))
    }
}
