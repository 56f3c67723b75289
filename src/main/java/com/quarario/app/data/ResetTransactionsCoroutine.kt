/*
 * Clears a school's transaction rows on each push target, then records a reset marker row for that
 * school in the target's reset sheet. It returns the latest marker time written, or null if no
 * target completed both steps.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger

internal class ResetTransactionsCoroutine(
    private val targets: GSheetSyncClient.ResolvedSyncTargets,
    private val client: GSheetSyncClient,
    private val schoolScope: String,
    private val requestedByUsername: String,
    private val requestedByRole: String,
    private val requestedBySchoolId: String
) {

    suspend operator fun invoke(): Long? {
        var latestUpdatedAt = 0L
        var successfulTargets = 0

        targets.pushTargets.forEach { target ->
            val deleted = client.deleteAllTransactionRowsForSchool(target, schoolScope)
            // A target whose delete fails is skipped without a marker or a log entry.
            if (!deleted) return@forEach

            // Reset marker row: upserted by school scope in the reset sheet
            val updatedAt = System.currentTimeMillis()
            val marker = mapOf(
                "A" to schoolScope,
                "B" to updatedAt.toString(),
                "C" to requestedByUsername.trim(),
                "D" to requestedByRole.trim(),
                "E" to requestedBySchoolId.trim(),
                "F" to updatedAt.toString()
            )
            // Column A holds the school scope, so each scope keeps one marker row that is updated
            // in place rather than appended again.
            val keyMatch = mapOf("A" to schoolScope)
            val sheetName = client.resetSheetName(target)
            val existingRow = client.crudFindFirstRow(target, sheetName, keyMatch)
            val markerSaved = if (existingRow != null) {
                client.crudUpdateByRow(target, sheetName, existingRow, marker)
            } else {
                client.crudCreate(target, sheetName, marker)
            }
            if (markerSaved) {
                successfulTargets += 1
                if (updatedAt > latestUpdatedAt) latestUpdatedAt = updatedAt
            } else {
                AppLogger.w("GSheetSyncClient", "resetTransactions failed to write reset marker endpoint=${target.endpointUrl.take(80)}")
            }
        }

        // Failed targets are tolerated as long as at least one target succeeded. Zero targets
        // yield null.
        return if (successfulTargets > 0 && latestUpdatedAt > 0L) latestUpdatedAt else null
    }
}
