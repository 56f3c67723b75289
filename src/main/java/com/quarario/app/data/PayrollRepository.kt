/*
 * Turns each payroll operation into a named action call on GSheetSyncClient, scoped to the school
 * held in SchoolAccountStore. Each public suspend method only trims its identifiers, packs them
 * into an extras map and hands off to callPayrollAction, so no payroll rules are checked here.
 * callPayrollAction reads the school id, returns a failure when it is blank, fills in a default
 * requester and role when those are blank, and passes the client's result straight back.
 */
package com.quarario.app.data

import android.content.Context

/**
 * The school account is read again on every call rather than cached here, so a change of school
 * applies from the next action.
 */
class PayrollRepository(
    context: Context,
    private val gSheetSyncClient: GSheetSyncClient,
    private val schoolAccountStore: SchoolAccountStore
) {

    private val appContext = context.applicationContext

    /**
     * Sends only the action name and requester fields, with no extras.
     */
    suspend fun getPayrollMaster(
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "getPayrollMaster",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole
        )
    }

    /**
     * Both JSON strings are forwarded untrimmed and unparsed under staffProfiles and
     * componentMasters, so this class never checks that they are valid JSON.
     */
    suspend fun savePayrollMaster(
        payload: PayrollMasterPayload,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "savePayrollMaster",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>(
                "staffProfiles" to payload.staffProfilesJson,
                "componentMasters" to payload.componentMastersJson
            )
        )
    }

    /**
     * The extras map is typed Map<String, Any> because overwriteDraft goes out as a Boolean, not a
     * string; periodKey is trimmed, so " P1 " is sent as "P1".
     */
    suspend fun generatePayrollRun(
        periodKey: String,
        overwriteDraft: Boolean = false,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "generatePayrollRun",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>(
                "periodKey" to periodKey.trim(),
                "overwriteDraft" to overwriteDraft
            )
        )
    }

    /**
     * An empty periodKey is still sent as an empty string rather than left out, so the key is
     * always present in extras.
     */
    suspend fun listPayrollRuns(
        periodKey: String = "",
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "listPayrollRuns",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>("periodKey" to periodKey.trim())
        )
    }

    suspend fun getPayrollRunDetail(
        payrollRunId: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "getPayrollRunDetail",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>("payrollRunId" to payrollRunId.trim())
        )
    }

    /**
     * Identifiers are trimmed but itemPayloadJson is passed unchanged.
     */
    suspend fun updatePayrollRunItem(
        payrollRunId: String,
        username: String,
        itemPayloadJson: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "updatePayrollRunItem",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>(
                "payrollRunId" to payrollRunId.trim(),
                "username" to username.trim(),
                "itemPayload" to itemPayloadJson
            )
        )
    }

    /**
     * Submit, approve and pay share this shape, one trimmed payrollRunId plus the action name, and
     * this class enforces no order between them.
     */
    suspend fun submitPayrollRun(
        payrollRunId: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "submitPayrollRun",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>("payrollRunId" to payrollRunId.trim())
        )
    }

    suspend fun approvePayrollRun(
        payrollRunId: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "approvePayrollRun",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>("payrollRunId" to payrollRunId.trim())
        )
    }

    suspend fun payPayrollRun(
        payrollRunId: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "payPayrollRun",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>("payrollRunId" to payrollRunId.trim())
        )
    }

    /**
     * Its default role is SUPER_USER, which callPayrollAction keeps because only a blank role
     * falls back to ADMIN; an all-space reason is trimmed to empty and still sent.
     */
    suspend fun reversePayrollPayment(
        payrollRunId: String,
        reason: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "SUPER_USER"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "reversePayrollPayment",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>(
                "payrollRunId" to payrollRunId.trim(),
                "reason" to reason.trim()
            )
        )
    }

    /**
     * username in extras names whose slips to list, separately from requestedByUsername, which
     * names the caller.
     */
    suspend fun listMyPayrollSlips(
        username: String,
        requestedByUsername: String = "android-payroll",
        requestedByRole: String = "ADMIN"
    ): PayrollActionResult {
        return callPayrollAction(
            action = "listMyPayrollSlips",
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            extras = mapOf<String, Any>("username" to username.trim())
        )
    }

    /**
     * Shared path for every public method; extras default to an empty map for actions that need
     * none.
     */
    private suspend fun callPayrollAction(
        action: String,
        requestedByUsername: String,
        requestedByRole: String,
        extras: Map<String, Any> = emptyMap()
    ): PayrollActionResult {
        // Trimming keeps surrounding whitespace in the stored id from reaching the client.
        val schoolId = schoolAccountStore.getSchoolAccount().schoolId.trim()
        // A blank id stops before any client call, returning a failure with a fixed message and an
        // empty payload.
        if (schoolId.isBlank()) {
            return PayrollActionResult(
                success = false,
                message = "schoolId aktif belum tersedia."
            )
        }
        // Trimmed and uppercased before the fallback, so " admin " becomes "ADMIN" and "   " also
        // becomes ADMIN; passing an empty string thus behaves like omitting the argument.
        val normalizedRole = requestedByRole.trim().uppercase().ifBlank { "ADMIN" }
        // Same fallback for the requester without a case change, so " clerk1 " becomes "clerk1".
        val normalizedRequester = requestedByUsername.trim().ifBlank { "android-payroll" }
        // The client's result is returned as is, with no success check or retry here.
        return gSheetSyncClient.callPayrollAction(
            action = action,
            schoolId = schoolId,
            requestedByUsername = normalizedRequester,
            requestedByRole = normalizedRole,
            extras = extras
        )
    }
}
