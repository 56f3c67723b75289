/*
 * Loads master data for a school by trying each distinct sync target, primary first. For each
 * target it prefers a server-side action and reads the raw sheet rows, filtered by scope in column
 * A, only when that action returns null. The first target whose rows read successfully ends the
 * search. Its rows are folded into RemoteMasterData, keyed by column B with the value in column C.
 * The function returns null when every target fails.
 */
package com.quarario.app.data

import com.quarario.app.data.GSheetSyncClient.CrudRow
import com.quarario.app.data.GSheetSyncClient.ResolvedSyncTargets

internal suspend fun GSheetSyncClient.runPullMasterData(
    targets: ResolvedSyncTargets,
    activeSchoolId: String,
    schoolScope: String,
): RemoteMasterData? {
    val orderedTargets = buildList {
        add(targets.primary)
        addAll(targets.pushTargets)
    }.distinctBy { "${it.endpointUrl}|${it.spreadsheetId}" }

    var crudRows: List<CrudRow>? = null
    for (target in orderedTargets) {
        val serversideMasterData = pullMasterDataFromServerAction(target, activeSchoolId)
        if (serversideMasterData != null) return serversideMasterData
        val sheetName = masterDataSheetName(target)
        crudRows = crudReadAll(
            config = target,
            sheetName = sheetName,
            filters = mapOf("A" to schoolScope),
        )
        if (crudRows != null) break
    }
    val rows = crudRows ?: return null

    var income: List<TemplateGroup> = emptyList()
    var expense: List<TemplateGroup> = emptyList()
    var cash: List<String> = emptyList()
    var chip = ""
    var updatedAt = 0L

    rows.forEach { row ->
        val key = row.valueOf("B").trim()
        val rowData = row.valueOf("C")
        val rowUpdatedAt = row.valueOf("D").toLongOrNull() ?: 0L
        // updatedAt is the newest D value across all rows, including rows with unknown keys. An
        // unparseable D counts as 0.
        if (rowUpdatedAt > updatedAt) updatedAt = rowUpdatedAt
        // A later row with the same key overwrites an earlier one; unknown keys are ignored, and
        // absent keys keep their empty defaults.
        when (key) {
            "incomeGroups" -> income = rowData.parseTemplateGroupsFromJson()
            "expenseGroups" -> expense = rowData.parseTemplateGroupsFromJson()
            "cashAccounts" -> cash = rowData.parseStringListFromJson()
            "chipModel" -> chip = rowData.trim()
        }
    }

    return RemoteMasterData(
        incomeGroups = income,
        expenseGroups = expense,
        cashAccounts = cash,
        chipModel = chip,
        updatedAt = updatedAt.toString(),
    )
}
