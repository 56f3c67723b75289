/*
 * Drives payroll through FinanceRepository for stub schools. Each test first saves the same master
 * data, with two staff and one earning and one deduction component. It then generates a run for
 * period 2025-03 and moves that run through its steps. Every call returns a PayrollActionResult
 * whose payload map is read by key, and its lists come back as arrays of JSONObject. Each test
 * uses its own school id, and the run listing expects to find exactly the one run made in that
 * test.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayrollRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val admin = "admin"
    private val role = "ADMIN"

    /**
     * Each staff member's net salary follows from these two amounts: the 2,000,000 earning minus
     * the 100,000 deduction gives the 1,900,000 that the tests expect.
     */
    private val master = PayrollMasterPayload(
        staffProfilesJson = """[{"username":"ani","staffName":"Ani","staffRole":"GURU"},{"username":"budi","staffName":"Budi","staffRole":"TU"}]""",
        componentMastersJson = """[{"componentCode":"GAPOK","componentName":"Gaji pokok","componentType":"EARNING","amount":2000000},""" +
            """{"componentCode":"BPJS","componentName":"BPJS","componentType":"DEDUCTION","amount":100000}]"""
    )

    /** FinanceRepository, whose payroll calls go to PayrollRepository, for a school whose master data is saved. */
    private suspend fun payrollOf(schoolId: String): FinanceRepository {
        // The stub school is set up before FinanceRepository is built, so the repository is
        // created for that school.
        useStubSchool(context, schoolId)
        val payroll = FinanceRepository(context)
        // Every later call in a test reads this master data, so the save must succeed here.
        assertTrue(payroll.savePayrollMaster(master, admin, role).success)
        return payroll
    }

    /**
     * Returns the id of a newly generated run; the cast throws if the payload has no string
     * payrollRunId.
     */
    private suspend fun FinanceRepository.newRun(): String =
        generatePayrollRun("2025-03", requestedByUsername = admin, requestedByRole = role).payload["payrollRunId"] as String

    /**
     * Turns a result's items array into JSON objects; a result without items throws on the cast.
     */
    private fun PayrollActionResult.items(): List<JSONObject> = (payload["items"] as Array<*>).map { it as JSONObject }

    @Test
    fun masterDataIsSavedAndReadBack() = runBlocking {
        val payroll = payrollOf("sch-gaji-1")
        val read = payroll.getPayrollMaster(admin, role)
        val profiles = (read.payload["staffProfiles"] as Array<*>).map { (it as JSONObject).getString("username") }
        // The check expects both usernames back in the order they were saved, together with both
        // components.
        assertEquals(listOf(true, listOf("ani", "budi"), 2), listOf(read.success, profiles, (read.payload["componentMasters"] as Array<*>).size))
    }

    @Test
    fun runIsGeneratedListedReadAndOneItemEdited() = runBlocking {
        val payroll = payrollOf("sch-gaji-2")
        val runId = payroll.newRun()
        val runs = payroll.listPayrollRuns("2025-03", admin, role).payload["runs"] as Array<*>
        // A newly generated run is listed under its period with status DRAFT.
        assertEquals(listOf(runId to "DRAFT"), runs.map { (it as JSONObject).let { run -> run.getString("payrollRunId") to run.getString("status") } })
        // Each staff member gets 2,000,000 − 100,000 = 1,900,000 net.
        assertEquals(listOf(1_900_000L, 1_900_000L), payroll.getPayrollRunDetail(runId, admin, role).items().map { it.getLong("netSalary") })

        // Only budi's GAPOK amount is overridden, and the result carries all of the run's items
        // after the edit.
        val edited = payroll.updatePayrollRunItem(runId, "budi", """{"components":[{"componentCode":"GAPOK","amount":2500000}]}""", admin, role)
        // For budi, 2,500,000 minus the unchanged 100,000 deduction gives 2,400,000, while ani
        // stays at 1,900,000.
        assertEquals(listOf(1_900_000L, 2_400_000L), edited.items().map { it.getLong("netSalary") })
    }

    @Test
    fun runStepsInOrderAndAStepOutOfOrderIsRefused() = runBlocking {
        val payroll = payrollOf("sch-gaji-3")
        val runId = payroll.newRun()
        val early = payroll.payPayrollRun(runId, admin, role)
        // Paying straight from DRAFT is refused with a message that names the current status and
        // the one required; the run is still DRAFT for the steps below.
        assertEquals(listOf(false, "Payroll berstatus DRAFT; langkah ini butuh status APPROVED."), listOf(early.success, early.message))

        // Each step reports the run's new status in its payload: DRAFT → SUBMITTED → APPROVED →
        // PAID.
        assertEquals("SUBMITTED", payroll.submitPayrollRun(runId, admin, role).payload["status"])
        assertEquals("APPROVED", payroll.approvePayrollRun(runId, admin, role).payload["status"])
        assertEquals("PAID", payroll.payPayrollRun(runId, admin, role).payload["status"])
        // A reversal is asked as the super user, the role PayrollRepository gives it by default.
        val reversed = payroll.reversePayrollPayment(runId, "Salah nominal", admin, "SUPER_USER")
        // The reason passed to the reversal is echoed back in the payload.
        assertEquals(listOf("REVERSED", "Salah nominal"), listOf(reversed.payload["status"], reversed.payload["reason"]))
    }

    @Test
    fun staffMemberListsOwnSlipsOfPaidRuns() = runBlocking {
        val payroll = payrollOf("sch-gaji-4")
        val runId = payroll.newRun()
        // The && chain stops at the first failed step, so a false here does not show which of the
        // three steps failed.
        assertTrue(payroll.submitPayrollRun(runId, admin, role).success && payroll.approvePayrollRun(runId, admin, role).success && payroll.payPayrollRun(runId, admin, role).success)
        // Slips are asked for the username ani while the caller is admin; the one paid run is
        // expected, with ani's 1,900,000 net.
        val slips = (payroll.listMyPayrollSlips("ani", admin, role).payload["slips"] as Array<*>).map { it as JSONObject }
        assertEquals(listOf(runId to 1_900_000L), slips.map { it.getString("payrollRunId") to it.getLong("netSalary") })
    }
}
