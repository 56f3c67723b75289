/*
 * Simulates two devices on one school account. Each device is a repository over its own database
 * from memoryAppDatabase, and both share one sync client, so data reaches device B only through
 * the StubBackend server. Device A writes one record in each attendance domain, both devices sync
 * every domain, and B's reads must show A's data. Later steps cover the push limit and a member
 * removed from a halaqoh group.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.stub.StubBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceDomainSyncTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val schoolAccountStore = SchoolAccountStore(context)
    private val client = AttendanceMultiDomainSyncClient(schoolAccountStore, SyncSettingsStore(context))

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun eachDomainPushedByOneDeviceIsPulledByAnother() = runBlocking {
        // Both repositories share this store, so they sync under the same school id.
        schoolAccountStore.saveSchoolAccount(SchoolAccount(schoolId = "SCH-DOMAINS", keyId = "k1"))
        val deviceA = AttendanceStudentRepository(memoryAppDatabase(context), client, schoolAccountStore)
        val deviceB = AttendanceStudentRepository(memoryAppDatabase(context), client, schoolAccountStore)

        deviceA.addManualSubjectOption("Sejarah")
        deviceA.saveStudentAttendanceStatus("s1", "7A", "2025-01-06", "S", "Demam")
        deviceA.upsertSessionAndItems(kbmSession("kbm-1", "2025-01-06", 2, "Wudhu"), listOf(kbmItem("kbm-1", "s1", "S")))
        deviceA.saveHalaqohGroup("Umar", "Juz 30", "ust.ali", "Ali", listOf("s1", "s2"), mapOf("s1" to "Ahmad"), "JUZ", "30", "Semester 1", "")
        // saveHalaqohGroup takes no id, so the id is read back for the attendance and setoran that
        // refer to the group.
        val groupId = deviceA.observeHalaqohGroups().first().single().id
        deviceA.saveHalaqohAttendance("2025-01-06", groupId, "Umar", "ust.ali", "", listOf(HalaqohAttendanceItemInput("s2", "I", "Sakit gigi")))
        deviceA.saveTahfidzSetoran(setoran(groupId))
        // A pushes before B pulls, so the order of these two calls matters; each call fails the
        // test if any domain reports failure.
        syncAll(deviceA)
        syncAll(deviceB)

        assertTrue("Sejarah" in deviceB.observeAvailableSubjects().first())
        assertEquals(listOf("Demam"), deviceB.getAttendanceByClassAndDate("7A", "2025-01-06").first().map { it.note })
        // The lookup uses class 7A, subject Fiqih and period 2; the five fields compared below
        // must match what the kbmSession helper gave device A.
        val kbm = deviceB.getKbmSession("2025-01-06", "7A", "Fiqih", 2)!!
        assertEquals(listOf("R1", "Wudhu", "Praktik", "Tertib", "Hafalan doa"), listOf(kbm.classroom, kbm.materi, kbm.metode, kbm.catatanKelas, kbm.tindakLanjut))
        assertEquals(listOf("S"), deviceB.getKbmAttendanceBySession("kbm-1").map { it.status })
        // The server's copy of the session and the pulled local one make one journal row.
        assertEquals(listOf("Wudhu"), deviceB.buildKbmJournalReport().map { it.materi })
        val group = deviceB.observeHalaqohGroups().first().single()
        // memberCount 2 counts s1 and s2 from the member list, not the single entry in the name
        // map.
        assertEquals(listOf("Umar", "JUZ", "30", "2"), listOf(group.name, group.targetType, group.targetValue, group.memberCount.toString()))
        val session = deviceB.observeHalaqohAttendanceSessions().first().single()
        assertEquals(listOf("I"), deviceB.halaqohDao.attendanceItemsBySession(session.id).map { it.status })
        assertEquals(listOf("An-Naba"), deviceB.observeTahfidzSetoran().first().map { it.surah })

        // With more rows than the push limit, the newest mark goes first.
        deviceA.saveStudentAttendanceStatus("s2", "7A", "2025-01-07", "A", "")
        // A limit of 1 pushes only one pending row; B's read of the second day below shows that
        // the pushed row was the new mark.
        deviceA.syncStudentAttendancePendingAndPullLatest(limit = 1)
        deviceB.syncStudentAttendancePendingAndPullLatest(limit = 100)
        assertEquals(listOf("A"), deviceB.getAttendanceByClassAndDate("7A", "2025-01-07").first().map { it.status })

        // A student left out when the group is saved again stays out after a sync, on both devices.
        deviceA.saveHalaqohGroup("Umar", "Juz 30", "ust.ali", "Ali", listOf("s1"), mapOf("s1" to "Ahmad"), "", "", "", "")
        // A pushes the reduced membership first and B then pulls it; both must list only s1, so
        // neither side's older copy adds s2 back.
        deviceA.syncHalaqohCore(limit = 100)
        deviceB.syncHalaqohCore(limit = 100)
        assertEquals(listOf(listOf("s1"), listOf("s1")), listOf(deviceA, deviceB).map { device -> device.getHalaqohMembersByGroup(groupId).map { it.studentId } })
    }

    /**
     * Runs each sync domain once, in this order, and requires every result to equal
     * SyncResult(true); comparing whole lists shows which domain failed.
     */
    private suspend fun syncAll(repository: AttendanceStudentRepository) {
        val results = listOf(
            repository.syncAttendanceMasterOptions(),
            repository.syncStudentAttendancePendingAndPullLatest(limit = 100),
            repository.syncKbmPendingAndPullLatest(),
            repository.syncHalaqohCore(limit = 100),
            repository.syncHalaqohAttendance(),
            repository.syncTahfidzSetoran()
        )
        assertEquals(List(results.size) { SyncResult(true) }, results)
    }
}
