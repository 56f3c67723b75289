package com.quarario.app.data

import android.content.Context
import com.quarario.stub.StubBackend
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** The stand-in's domain endpoint. */
internal const val STUB_URL = "https://sync.example/app/index.php"

/**
 * Points finance sync at the stand-in for [schoolId], the active school, and drops the sync state
 * that DataStore keeps in memory from earlier tests.
 */
internal suspend fun useStubSchool(context: Context, schoolId: String) {
    StubBackend.ensureStarted()
    SyncSettingsStore(context).saveSettings(STUB_URL, "")
    SchoolAccountStore(context).saveSchoolAccount(SchoolAccount(schoolName = "Sekolah $schoolId", schoolId = schoolId, keyId = "key-$schoolId"))
    RemoteSyncStateStore(context).clearAll()
}

/**
 * Registers a new organisation through FinanceRepository, which makes it this device's active
 * account and routes finance sync to it; sync state left by earlier tests is dropped.
 */
internal suspend fun activeNewOrganization(context: Context, keyId: String = "kunci-1"): SchoolAccount {
    StubBackend.ensureStarted()
    val id = "org-" + UUID.randomUUID().toString().take(8)
    val input = SchoolRegistrationInput("Sekolah $id", "123", "Jl. Merdeka 1", "0811", "tu@sekolah.id", "Pak Budi", id, keyId)
    val account = FinanceRepository(context).registerOrganizationAccount(input).schoolAccount!!
    RemoteSyncStateStore(context).clearAll()
    return account
}

/** Posts one action to the stand-in as another client would, and returns its answer. */
internal suspend fun postToStub(context: Context, request: JSONObject): JSONObject =
    JSONObject(GSheetSyncClient(context).postJsonAndRead(STUB_URL, request.toString())!!.body)

/** A transaction row of [monthKey] as another device pushes it. */
internal fun otherDeviceRow(syncKey: String, localId: Long, title: String, updatedAtMs: Long, schoolId: String, monthKey: String = MonthKeyFormatter.currentMonthKey()) = JSONObject()
    .put("syncKey", syncKey).put("deviceId", "tablet-2").put("monthKey", monthKey).put("localId", localId)
    .put("title", title).put("amount", 20_000).put("category", "ATK").put("sourceDetail", "Kas Utama")
    .put("destinationDetail", "Toko Buku").put("inputByName", "Budi").put("inputByUsername", "budi")
    .put("inputByRole", "BENDAHARA").put("inputBySchoolId", schoolId).put("type", "EXPENSE")
    .put("timestamp", updatedAtMs).put("isDeleted", false).put("operation", "UPSERT").put("updatedAtMs", updatedAtMs)

internal suspend fun pushAsOtherDevice(context: Context, schoolId: String, row: JSONObject) = check(
    postToStub(context, JSONObject().put("action", "pushTransactions").put("schoolId", schoolId).put("transactions", JSONArray().put(row)))
        .getBoolean("success")
)
