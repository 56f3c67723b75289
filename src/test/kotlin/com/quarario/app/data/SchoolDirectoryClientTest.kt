package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.stub.StubBackend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registers a new organisation with the directory and makes it this device's active account. */
internal suspend fun activeNewOrganization(context: Context, keyId: String = "kunci-1"): SchoolAccount {
    val id = "org-" + UUID.randomUUID().toString().take(8)
    val input = SchoolRegistrationInput("Sekolah $id", "123", "Jl. Merdeka 1", "0811", "tu@sekolah.id", "Pak Budi", id, keyId)
    val account = SchoolDirectoryClient(context).registerOrganization(input)!!.schoolAccount!!
    SchoolAccountStore(context).saveOrganizationAccount(account)
    return account
}

// Jobs 1 and 2 through the directory client and the account store; SchoolAccountRepository, which
// joins them, waits for GSheetSyncClient.
@RunWith(RobolectricTestRunner::class)
class SchoolDirectoryClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun registersAnOrganizationWithItsSuperUserAndLogsInByIdAndKey() = runBlocking {
        val client = SchoolDirectoryClient(context)
        val account = activeNewOrganization(context)
        assertEquals("https://sync.example/app/index.php", account.financeApiUrl)
        val superUser = AuthRepository(context).registerOrganizationSuperUser(
            "Admin Satu", "admin1", "admin123", account.schoolId, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1"
        )
        assertTrue(superUser.message, superUser.success)

        val login = client.loginOrganization(account.schoolId, "kunci-1", userRoleRaw = "SUPER_USER")!!
        assertTrue(login.success)
        assertEquals(account.financeSpreadsheetId, login.schoolAccount!!.financeSpreadsheetId)
        val wrongKey = client.loginOrganization(account.schoolId, "kunci-salah")!!
        assertFalse(wrongKey.success)
        assertNull(wrongKey.schoolAccount)
        // Registering an id again with its key is answered "already registered" and becomes a login.
        val again = client.registerOrganization(SchoolRegistrationInput("", "", "", "", "", "", account.schoolId, "kunci-1"))!!
        assertEquals(account.schoolName, again.schoolAccount!!.schoolName)
    }

    @Test
    fun switchesLogsOutRemovesAndUpdatesLogoAndProfile() = runBlocking {
        val store = SchoolAccountStore(context)
        val first = activeNewOrganization(context)
        val second = activeNewOrganization(context, keyId = "kunci-2")
        assertEquals(first.schoolId, store.setActiveOrganizationAccount(first.schoolId, "kunci-1")!!.schoolId)
        assertEquals(first.schoolId, store.getOrganizationAccount().schoolId)
        store.clearActiveOrganizationAccount()
        assertFalse(store.getOrganizationAccount().isLoggedIn())
        assertTrue(store.removeOrganizationAccount(second.schoolId, "kunci-2"))
        assertNull(store.setActiveOrganizationAccount(second.schoolId, "kunci-2"))

        val client = SchoolDirectoryClient(context)
        val logo = client.updateOrganizationLogo(first.schoolId, "kunci-1", "iVBORw0KGgo=")!!
        assertEquals("iVBORw0KGgo=", logo.schoolAccount!!.logoBase64)
        val profile = client.updateOrganizationProfile(
            first.schoolId, "kunci-1", "Yayasan Baru", "999", "Jl. Baru 2", "0812", "baru@sekolah.id", "Bu Sari"
        )!!
        assertTrue(profile.message, profile.success)
        assertEquals(listOf("Yayasan Baru", "Jl. Baru 2", "Bu Sari"), profile.schoolAccount!!.run { listOf(schoolName, address, principalName) })
        assertFalse(client.updateOrganizationProfile(first.schoolId, "kunci-salah", "X", "", "", "", "", "")!!.success)
    }
}
