package com.quarario.app.data

import android.content.Context
import com.quarario.stub.StubBackend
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

/** Posts one action to the stand-in as another client would, and returns its answer. */
internal suspend fun postToStub(context: Context, request: JSONObject): JSONObject =
    JSONObject(GSheetSyncClient(context).postJsonAndRead(STUB_URL, request.toString())!!.body)

/** Registers [username] at the stand-in, logs in and keeps the token as the app does after login. */
internal suspend fun loginAtStub(context: Context, schoolId: String, username: String) {
    val user = JSONObject().put("schoolId", schoolId).put("username", username).put("password", "rahasia")
    postToStub(context, JSONObject(user.toString()).put("action", "registerUser").put("role", "ADMIN").put("status", "ACTIVE"))
    val login = postToStub(context, user.put("action", "loginUser"))
    AuthSessionStore(context).saveAuthTokenForSchool(schoolId, login.getString("authToken"))
}

internal fun transactionRepository(context: Context, client: GSheetSyncClient = GSheetSyncClient(context)) =
    TransactionRepository(
        context,
        MonthlyDatabaseManager(context),
        client,
        RemoteSyncStateStore(context),
        SyncCursorStore(context),
        TemplateGroupStore(context),
        CashAccountStore(context)
    )
