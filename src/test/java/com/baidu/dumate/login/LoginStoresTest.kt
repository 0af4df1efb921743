package com.baidu.dumate.login

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.login.enterprise.EnterpriseAccountStore
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stored state login rests on: the enterprise accounts the switch sheet lists, and the dToken expiry. */
@RunWith(RobolectricTestRunner::class)
class LoginStoresTest {

    @Before
    fun setUp() {
        val app: Application = ApplicationProvider.getApplicationContext()
        AppContextHolder.init(app)
        SharedPrefsStore.getInstance().init(app)
        // Stored accounts outlive a test in this JVM (the login jobs store some).
        EnterpriseAccountStore.getAll().forEach { EnterpriseAccountStore.remove(it.domain, it.identityUserId) }
    }

    @Test
    fun enterpriseAccountsUpsertByDomainAndUserAndExpire() {
        EnterpriseAccountStore.upsert("acme", "u1", "Ann", "Acme", "s1")
        Thread.sleep(2)
        EnterpriseAccountStore.upsert("beta", "u2", "Bob", "Beta", "s2")
        EnterpriseAccountStore.expire("acme", "u1")
        // A blank domain is not stored.
        EnterpriseAccountStore.upsert(" ", "u3", "Cid", "", "s3")
        assertEquals(listOf("beta", "acme"), EnterpriseAccountStore.getAll().map { it.domain })
        assertTrue(EnterpriseAccountStore.getAll().single { it.domain == "acme" }.expired)

        // Logging in again with the same (domain, user) replaces the entry, clears expired and puts it first.
        Thread.sleep(2)
        EnterpriseAccountStore.upsert("acme", "u1", "Ann B", "Acme", "s4")
        val first = EnterpriseAccountStore.getAll().first()
        assertEquals(listOf("acme", "beta"), EnterpriseAccountStore.getAll().map { it.domain })
        assertEquals("s4", first.sessionId)
        assertFalse(first.expired)

        EnterpriseAccountStore.remove("beta", "u2")
        assertEquals(listOf("u1"), EnterpriseAccountStore.getAll().map { it.identityUserId })
    }

    @Test
    fun dTokenCountsAsExpiredWhenMissingPastOrUnreadable() {
        AuthTokenStore.clearToken()
        assertTrue(AuthTokenStore.isTokenExpired())
        // Fractional seconds are dropped before parsing.
        AuthTokenStore.saveToken("t", "2099-01-01T00:00:00.123Z")
        assertFalse(AuthTokenStore.isTokenExpired())
        AuthTokenStore.saveToken("t", "2000-01-01T00:00:00Z")
        assertTrue(AuthTokenStore.isTokenExpired())
        // Only a literal trailing Z parses; an offset counts as expired.
        AuthTokenStore.saveToken("t", "2099-01-01T00:00:00+08:00")
        assertTrue(AuthTokenStore.isTokenExpired())
    }
}
