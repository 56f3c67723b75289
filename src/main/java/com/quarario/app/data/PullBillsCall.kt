/*
 * Pulls bills changed after a cursor from the bill sheet, filtered by school scope in column B. It
 * falls back to a server action when the sheet read returns null.
 */
package com.quarario.app.data

import com.quarario.app.data.GSheetSyncClient.SyncConfig

internal suspend fun GSheetSyncClient.runPullBills(
    config: SyncConfig,
    schoolScope: String,
    activeSchoolId: String,
    afterUpdatedAt: Long,
    safeLimit: Int,
): PullBillResult {
    val sheetName = billSheetName(config)
    val crudRows = crudReadAll(
        config,
        sheetName,
        mapOf("B" to schoolScope),
    )
    if (crudRows == null) {
        return pullBillsFromServerAction(
            config = config,
            activeSchoolId = activeSchoolId,
            afterUpdatedAt = afterUpdatedAt,
            safeLimit = safeLimit,
        )
    }

    val all = crudRows.mapNotNull { it.toRemoteBillOrNull() }
    // Sorted by updatedAtMs, then createdAt, then billIdentity, which gives a stable order for
    // paging.
    val filtered = all
        .filter { it.updatedAtMs > afterUpdatedAt }
        .sortedWith(
            BillCreatedAtComparator(
                previous = BillUpdatedAtComparator(),
            ).let { base ->
                BillIdentityComparator(base)
            },
        )
    val page = SyncHelpers.pageOfWholeUpdateTimes(filtered, safeLimit) { it.updatedAtMs }
    // The cursor never moves backwards. With afterUpdatedAt 100 and a page whose newest bill is
    // 250, it becomes 250; an empty page keeps 100.
    val nextCursor = maxOf(afterUpdatedAt, page.maxOfOrNull { it.updatedAtMs } ?: afterUpdatedAt)
    return PullBillResult(
        bills = page,
        nextCursor = nextCursor,
        hasMore = filtered.size > page.size,
    )
}
