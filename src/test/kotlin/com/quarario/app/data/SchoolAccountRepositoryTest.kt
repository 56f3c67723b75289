/*
 * Exercises the organisation-account flows of FinanceRepository and AuthRepository: registering an
 * organisation and its super user, and logging in by school id and key. It also covers
 * re-registering, switching between saved accounts, editing logo and profile, logging out and
 * removing. activeNewOrganization makes a fresh organisation on each call and returns its account.
 * The assertions compare that account's schoolId, schoolName and financeSpreadsheetId with what
 * the sync-settings and account flows report afterwards. Local transaction rows written under one
 * account are expected to be gone after another account is activated.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Organisation accounts through SchoolAccountRepository as FinanceRepository joins it.
@RunWith(RobolectricTestRunner::class)
class SchoolAccountRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Built on first use inside a test rather than when the test class is constructed.
     */
    private val finance by lazy { FinanceRepository(context) }

    @Test
    fun registersAnOrganizationWithItsSuperUserAndLogsInByIdAndKey() = runBlocking {
        // This organisation, made without a keyId, is later reached with kunci-1.
        val account = activeNewOrganization(context)
        // Once the organisation is active, the sync settings' domain API URL is the stub URL.
        assertEquals(STUB_URL, finance.observeSyncSettings().first().domainApiUrl)
        // The super user is registered under the same school id and key that the login below uses.
        val superUser = AuthRepository(context).registerOrganizationSuperUser(
            "Admin Satu", "admin1", "admin123", account.schoolId, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1"
        )
        // The result's message is used as the assertion text, so a failure shows the reason given.
        assertTrue(superUser.message, superUser.success)

        // A SUPER_USER login is expected to load the account's finance spreadsheet id into the
        // stored organisation account.
        val login = finance.loginOrganizationAccount(account.schoolId, "kunci-1", userRoleRaw = "SUPER_USER")
        assertTrue(login.message, login.success)
        assertEquals(account.financeSpreadsheetId, finance.observeOrganizationAccount().first().financeSpreadsheetId)
        val wrongKey = finance.loginOrganizationAccount(account.schoolId, "kunci-salah")
        // A wrong key gives success false and this fixed message rather than an exception.
        assertEquals(listOf(false, "Key ID organisasi salah."), listOf(wrongKey.success, wrongKey.message))
        // Registering an id again with its key is answered "already registered" and becomes a login.
        val again = finance.registerOrganizationAccount(SchoolRegistrationInput("", "", "", "", "", "", account.schoolId, "kunci-1"))
        // Every profile field is blank, yet the school name comes back, so the name is taken from
        // the already registered account; the !! throws if no account is returned.
        assertEquals(account.schoolName, again.schoolAccount!!.schoolName)
    }

    @Test
    fun switchesUpdatesLogoAndProfileLogsOutAndRemoves() = runBlocking {
        val first = activeNewOrganization(context)
        // The second organisation gets its own key, kunci-2, which is used when switching back to
        // it.
        val second = activeNewOrganization(context, keyId = "kunci-2")
        // The income row is written under the second school's id.
        finance.addTransaction("Infaq", 10_000, "Infaq", "Jamaah", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "ADMIN", second.schoolId)
        // Switching to another saved account routes sync to it and drops the other's local rows.
        assertTrue(finance.activateSavedOrganizationAccount(first.schoolId, "kunci-1").success)
        // After the switch, the sync settings' domain spreadsheet is the first account's finance
        // spreadsheet.
        assertEquals(first.financeSpreadsheetId, finance.observeSyncSettings().first().domainSpreadsheetId)
        assertEquals(emptyList<TransactionRecord>(), finance.loadAllTransactionsAcrossMonths())

        // The logo is passed as a base64 string and is expected back unchanged in logoBase64.
        assertTrue(finance.updateSavedOrganizationAccountLogo(first.schoolId, "kunci-1", "iVBORw0KGgo=").success)
        // The profile edit applies to the account that is active now, the first one; the second
        // argument is passed but not checked below.
        val profile = finance.updateActiveOrganizationProfile("Yayasan Baru", "999", "Jl. Baru 2", "0812", "baru@sekolah.id", "Bu Sari")
        assertTrue(profile.message, profile.success)
        assertEquals(
            listOf("iVBORw0KGgo=", "Yayasan Baru", "Jl. Baru 2", "Bu Sari"),
            finance.observeOrganizationAccount().first().run { listOf(logoBase64, schoolName, address, principalName) }
        )

        finance.addTransaction("Infaq", 5_000, "Infaq", "Jamaah", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "ADMIN", first.schoolId)
        assertTrue(finance.logoutActiveOrganizationAccount().success)
        // After logout the stored account still exists, but isLoggedIn() is false.
        assertFalse(finance.observeOrganizationAccount().first().isLoggedIn())
        // The rows of the account logged out of don't pass to another account logged into next.
        assertTrue(finance.activateSavedOrganizationAccount(second.schoolId, "kunci-2").success)
        assertEquals(emptyList<TransactionRecord>(), finance.loadAllTransactionsAcrossMonths())
        assertTrue(finance.removeSavedOrganizationAccount(second.schoolId, "kunci-2").success)
        // Once an account is removed, activating it fails with the app's invalid-school-data
        // string. The string is read from resources, so the check compares against the text for
        // the current locale.
        assertEquals(
            context.getString(R.string.auth_msg_school_data_invalid),
            finance.activateSavedOrganizationAccount(second.schoolId, "kunci-2").message
        )
    }
}
