/*
 * Syncs students between two devices through one StudentSyncDomainApi against the stub backend.
 * Each device has its own in-memory database and its own sync state, so the two share nothing but
 * the server. Device A pushes a new student, B pulls it, and B edits and pushes it. A then pushes
 * an older edit and is expected to lose. The pushed, pulled and conflicts counts come from the
 * value syncNow returns.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentSyncManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun pushesPullsAndReportsTheServersConflicts() = runBlocking {
        // The API is built over this account store, so the sync runs under this school id and key.
        SchoolAccountStore(context).saveSchoolAccount(SchoolAccount(schoolId = "SCH-STUDENT-SYNC", keyId = "k1"))
        val api = StudentSyncDomainApi(SchoolAccountStore(context), SyncSettingsStore(context))
        // Two separate in-memory databases stand for the two devices.
        val daoA = memoryAppDatabase(context).studentDao()
        val daoB = memoryAppDatabase(context).studentDao()
        val deviceA = StudentSyncManager(api, StudentDaoDataSource(daoA), StudentSyncStateStoreImpl(context))
        // B gets its own device id and a cursor starting at 0, so the server sees a device other
        // than A.
        val deviceB = StudentSyncManager(api, StudentDaoDataSource(daoB), DeviceState("device-b"))

        // pekerjaanAyah is set so the test can check that a field beyond name and ids comes
        // through the round trip.
        StudentDaoDataSource(daoA).upsert(StudentEntity(nama = "Ahmad", nisn = "001", pekerjaanAyah = "Petani", syncStatus = "PENDING_CREATE"))
        assertEquals(1, deviceA.syncNow().pushed)
        // The id is assigned on push and stored on A's row; the !! fails the test if it is
        // missing.
        val serverId = daoA.observeAllActiveOnce().single().serverId!!
        assertTrue(serverId.startsWith("stu-"))

        // B's cursor is 0, so its first sync pulls the single student.
        assertEquals(1, deviceB.syncNow().pulled)
        val onB = daoB.getByServerId(serverId)!!
        assertEquals("Petani", onB.pekerjaanAyah)
        val editedOnB = System.currentTimeMillis()
        // updatedAt is set explicitly so that A's edit below can be exactly one millisecond older.
        daoB.upsert(onB.copy(nama = "Ahmad B", updatedAt = editedOnB, syncStatus = "PENDING_UPDATE"))
        deviceB.syncNow()

        // A's edit is older than B's: the server keeps B's copy, reports the conflict, and A pulls it.
        val onA = daoA.getByServerId(serverId)!!
        // editedOnB − 1 makes A's copy 1 ms older than B's.
        daoA.upsert(onA.copy(nama = "Ahmad A", updatedAt = editedOnB - 1, syncStatus = "PENDING_UPDATE"))
        val result = deviceA.syncNow()
        // A's older edit is not counted as pushed; A pulls B's copy and counts one conflict.
        assertEquals(listOf(0, 1, 1), listOf(result.pushed, result.pulled, result.conflicts))
        assertEquals("Ahmad B", daoA.getByServerId(serverId)!!.nama)
    }

    /** A second device's own sync cursor and id. */
    private class DeviceState(private val deviceId: String) : StudentSyncStateStore {
        /**
         * The cursor lives in memory only, for the life of this object.
         */
        private var lastSyncAt = 0L
        override suspend fun getLastSyncAt() = lastSyncAt
        override suspend fun saveLastSyncAt(value: Long) { lastSyncAt = value }
        override suspend fun getDeviceId() = deviceId
    }
}
