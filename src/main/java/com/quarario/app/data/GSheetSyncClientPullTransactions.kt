/*
 * Returns one page of transactions newer than a cursor for a school scope. It reads the scope's
 * rows from a sheet, or uses a server action when that read returns null. Rows that fail to
 * convert are dropped, and the rest are filtered, sorted by update time and then localId, and
 * paged to safeLimit. The result carries the next cursor, a more-pages flag and the latest reset
 * time.
 */
package com.quarario.app.data

internal suspend fun GSheetSyncClient.pullTransactions(
    config: GSheetSyncClient.SyncConfig,
    schoolScope: String,
    activeSchoolId: String,
    afterUpdatedAt: Long,
    safeLimit: Int
): PullResult {
    val resetAtMs = readLatestTransactionResetAtMs(config, schoolScope)
    val sheetName = transactionSheetName(config)
    val rowsResult = crudReadAll(
        config = config,
        sheetName = sheetName,
        filters = mapOf("B" to schoolScope)
    ) ?: return pullTransactionsFromServerAction(config, activeSchoolId, afterUpdatedAt, safeLimit)
    val remotes = rowsResult.mapNotNull { row -> row.toRemoteTransactionOrNull() }
    val filtered = remotes.filter { it.updatedAtMs > afterUpdatedAt }
        .sortedWith(
            compareBy<RemoteTransaction> { it.updatedAtMs }
                .thenBy { it.updatedAtMs }
                .thenBy { it.localId }
        )
    val selected = SyncHelpers.pageOfWholeUpdateTimes(filtered, safeLimit) { it.updatedAtMs }
    // The cursor never moves backwards: with afterUpdatedAt 500, an empty page keeps 500, and a
    // page whose newest row is at 900 gives 900.
    val nextCursor = maxOf(afterUpdatedAt, selected.maxOfOrNull { it.updatedAtMs } ?: afterUpdatedAt)
    return PullResult(
        transactions = selected,
        nextCursor = nextCursor,
        hasMore = filtered.size > selected.size,
        resetAtMs = resetAtMs
    )
}
