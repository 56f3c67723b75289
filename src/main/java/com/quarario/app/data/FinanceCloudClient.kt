package com.quarario.app.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Base of the directory clients. It posts JSON actions to the cloud backend, and reads or updates
 * single rows of a directory sheet there, with cells keyed by column letter ("A", "B", ...).
 */
open class FinanceCloudClient(context: Context) {
    internal val appContext: Context = context.applicationContext
    internal val authSessionStore = AuthSessionStore(appContext)

    // No setting names the directory: it lives on the same backend as the other clients.
    internal val endpointUrl: String = DEFAULT_ENDPOINT

    // A school login that answers without finance settings keeps this backend and no sheet.
    internal val fallbackFinanceApiUrl: String = DEFAULT_ENDPOINT
    internal val fallbackFinanceSpreadsheetId: String = ""

    /** The directory sheet that the row calls read and write. */
    internal open val crudSheetName: String = "schools"

    class HttpResponse(val statusCode: Int, val body: String) {
        val isSuccessful: Boolean
            get() = statusCode in 200..299
    }

    /** errorSummary is blank when a 2xx response came back. */
    class DetailedResponse(val response: HttpResponse?, val errorSummary: String)

    /** row is the sheet row number of the first match, or null when no row matches. */
    class CrudLookup(val isSuccess: Boolean, val row: Int?, val values: Map<String, String> = emptyMap())

    fun isConfigured(): Boolean = endpointUrl.isNotBlank()

    internal suspend fun postJsonAndRead(body: String): HttpResponse? = postJsonAndReadDetailed(body).response

    internal suspend fun postJsonAndReadDetailed(body: String): DetailedResponse = withContext(Dispatchers.IO) {
        try {
            val connection = URL(endpointUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = CONNECT_TIMEOUT_MS
                connection.readTimeout = READ_TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("Accept", "application/json")
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }
                val status = connection.responseCode
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                DetailedResponse(HttpResponse(status, text), if (status in 200..299) "" else "HTTP $status")
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            DetailedResponse(null, e.message ?: e.javaClass.simpleName)
        }
    }

    /** The spreadsheet the row calls address; blank leaves it to the backend. */
    internal open suspend fun crudSpreadsheetId(): String = fallbackFinanceSpreadsheetId

    internal suspend fun crudFindFirstRow(filters: Map<String, String>): CrudLookup {
        val json = crudRequest("crudFindFirstRow", JSONObject().put("filters", filters.toJsonObject()))
            ?: return CrudLookup(false, null)
        val row = json.optInt("row", 0).takeIf { it > 0 } ?: return CrudLookup(true, null)
        return CrudLookup(true, row, json.optJSONObject("values")?.toStringMapWithUpperKeys().orEmpty())
    }

    internal suspend fun crudUpdateByRow(row: Int, fields: Map<String, String>): Boolean =
        crudRequest("crudUpdateByRow", JSONObject().put("row", row).put("values", fields.toJsonObject())) != null

    internal suspend fun crudCreate(values: Map<String, String>): Boolean =
        crudRequest("crudCreate", JSONObject().put("values", values.toJsonObject())) != null

    // Null unless a 2xx response with success true came back.
    private suspend fun crudRequest(action: String, payload: JSONObject): JSONObject? {
        payload.put("action", action).put("sheetName", crudSheetName)
        val spreadsheetId = crudSpreadsheetId()
        if (spreadsheetId.isNotBlank()) payload.put("spreadsheetId", spreadsheetId)
        val response = postJsonAndRead(payload.toString()) ?: return null
        if (!response.isSuccessful) return null
        return runCatching { JSONObject(response.body) }.getOrNull()?.takeIf { it.optBoolean("success", false) }
    }

    private companion object {
        const val DEFAULT_ENDPOINT = "https://sync.example/app/index.php"
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 20_000
    }
}
