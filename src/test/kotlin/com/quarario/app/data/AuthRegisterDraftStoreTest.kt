package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRegisterDraftStoreTest {
    private val store = AuthRegisterDraftStore(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun keepsTheDraftTrimmedUntilCleared() = runBlocking {
        store.saveDraft(AuthRegisterDraft(fullName = " Siti ", username = "siti", password = " rahasia ", schoolId = "org-1"))
        assertEquals(AuthRegisterDraft(fullName = "Siti", username = "siti", password = "", schoolId = "org-1"), store.loadDraft())
        store.clearDraft()
        assertNull(store.loadDraft())
    }

    @Test
    fun roleAndAccessProfileRules() {
        assertEquals(AppUserRole.KARYAWAN, AppUserRole.fromRaw("super_user"))
        // ADMIN has no staff module, so the payroll view its role grants is cleared.
        val admin = UserAccessProfile.defaultForRole(AppUserRole.ADMIN)
        assertFalse(admin.canOpenStaffTab || admin.canViewPayroll)
        // A stored profile keeps its flags, takes the role default for missing ones, and loses
        // what its parent flag does not allow.
        val stored = UserAccessProfile.fromRaw("""{"canAccessBilling":false,"canManageBills":true}""", AppUserRole.SUPER_USER)
        assertFalse(stored.canManageBills)
        assertTrue(stored.canManageAttendanceAdmin)
        assertEquals(UserAccessProfile.defaultForRole(AppUserRole.SISWA), UserAccessProfile.fromRaw("bukan json", AppUserRole.SISWA))
        assertEquals(stored, UserAccessProfile.fromRaw(stored.toJsonRaw(), AppUserRole.PENGUNJUNG))
    }
}
