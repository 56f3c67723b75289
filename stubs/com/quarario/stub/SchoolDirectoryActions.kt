// STAND-IN: the school-directory actions of the stand-in backend: organisations registered and
// logged in by id and key, each given this stand-in as its finance backend. The client's row calls
// (crudFindFirstRow / crudUpdateByRow on the "schools" sheet) read and write the same records.
package com.quarario.stub

import java.util.UUID
import org.json.JSONObject

object SchoolDirectoryActions {
    /** The finance backend every organisation is routed to: this stand-in. */
    const val FINANCE_API_URL = "https://sync.example/app/index.php"

    private val PROFILE_KEYS = listOf("schoolName", "npsn", "address", "phone", "email", "principalName")

    /** The directory sheet's columns as the client addresses them, each mapped to a record key. */
    private const val SHEET_NAME = "schools"
    private val SHEET_COLUMNS = mapOf(
        "A" to "schoolId", "B" to "keyId", "C" to "schoolName", "D" to "npsn", "E" to "address",
        "F" to "phone", "G" to "email", "H" to "principalName", "L" to "updatedAt"
    )

    /** organisation id → the `school` object as answered (keyId included). */
    private val schools = mutableMapOf<String, JSONObject>()

    /** organisation id → the spreadsheet id generated at registration. */
    private val spreadsheetIds = mutableMapOf<String, String>()

    fun register(actions: MutableMap<String, StubAction>) {
        actions["registerOrganization"] = handled(::registerOrganization)
        actions["registerSchool"] = handled(::registerOrganization)
        actions["loginOrganization"] = handled(::login)
        actions["loginSchool"] = handled(::login)
        actions["updateOrganizationLogo"] = handled(::updateLogo)
        actions["crudFindFirstRow"] = handled(::findFirstRow)
        actions["crudUpdateByRow"] = handled(::updateByRow)
    }

    private fun organizationId(request: JSONObject): String =
        request.optString("organizationId").trim().ifBlank { request.required("schoolId") }

    private fun registerOrganization(request: JSONObject): JSONObject {
        val id = organizationId(request)
        val keyId = request.required("keyId")
        // The client's isAlreadyRegisteredMessage looks for this wording, then logs in instead.
        if (id in schools) refuse("Organisasi $id sudah terdaftar (already registered).")
        val school = JSONObject()
        PROFILE_KEYS.forEach { school.put(it, request.optString(it).trim()) }
        school.put("logoBase64", "")
            .put("schoolId", id)
            .put("organizationId", id)
            .put("organizationMode", request.optString("organizationMode").trim().ifBlank { "EDUCATION" })
            .put("keyId", keyId)
        schools[id] = school
        spreadsheetIds[id] = "stub-" + UUID.randomUUID().toString()
        return answer(id, "Organisasi berhasil didaftarkan.")
    }

    private fun login(request: JSONObject): JSONObject {
        val id = organizationId(request)
        val school = schools[id] ?: refuse("Organisasi $id tidak ditemukan.")
        if (school.optString("keyId") != request.optString("keyId").trim()) refuse("Key ID organisasi salah.")
        return answer(id, "Berhasil masuk ke organisasi.")
    }

    private fun updateLogo(request: JSONObject): JSONObject {
        val id = organizationId(request)
        val school = schools[id] ?: refuse("Organisasi $id tidak ditemukan.")
        // The client sends its token only when it holds one; a token it sends must be live.
        if (request.has("authToken")) UserDirectoryActions.requireSession(id, request.optString("authToken"))
        school.put("logoBase64", request.optString("logoBase64").trim())
        return answer(id, "Logo organisasi diperbarui.")
    }

    private fun answer(id: String, message: String): JSONObject =
        success(message)
            .put("school", schools.getValue(id).copy())
            .put("finance", JSONObject().put("apiUrl", FINANCE_API_URL).put("spreadsheetId", spreadsheetIds.getValue(id)))

    /** The sheet's rows in registration order; row 1 holds the headers, so records start at row 2. */
    private fun sheetRows(request: JSONObject): List<JSONObject> {
        val sheet = request.optString("sheetName").trim()
        if (sheet != SHEET_NAME) refuse("Sheet $sheet tidak dikenal.")
        return schools.values.toList()
    }

    private fun column(letter: String): String = SHEET_COLUMNS[letter] ?: refuse("Kolom $letter tidak dikenal.")

    private fun findFirstRow(request: JSONObject): JSONObject {
        val filters = request.optJSONObject("filters") ?: JSONObject()
        val rows = sheetRows(request)
        val index = rows.indexOfFirst { record ->
            filters.keys().asSequence().all { letter -> record.optString(column(letter)) == filters.optString(letter).trim() }
        }
        if (index < 0) return success().put("row", 0)
        val values = JSONObject()
        SHEET_COLUMNS.forEach { (letter, key) -> values.put(letter, rows[index].optString(key)) }
        return success().put("row", index + 2).put("values", values)
    }

    private fun updateByRow(request: JSONObject): JSONObject {
        val record = sheetRows(request).getOrNull(request.optInt("row") - 2) ?: refuse("Baris tidak ditemukan.")
        val values = request.optJSONObject("values") ?: JSONObject()
        val updates = values.keys().asSequence().associate { letter -> column(letter) to values.optString(letter).trim() }
        // The id and key name the record in this store, so the row calls may not change them.
        if ("schoolId" in updates || "keyId" in updates) refuse("Kolom A dan B tidak dapat diubah.")
        updates.forEach { (key, value) -> record.put(key, value) }
        return success("Baris diperbarui.")
    }
}
