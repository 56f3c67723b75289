// STAND-IN: the school-directory actions of the stand-in backend: organisations registered and
// logged in by id and key, each given this stand-in as its finance backend.
package com.quarario.stub

import java.util.UUID
import org.json.JSONObject

object SchoolDirectoryActions {
    /** The finance backend every organisation is routed to: this stand-in. */
    const val FINANCE_API_URL = "https://sync.example/app/index.php"

    private val PROFILE_KEYS = listOf("schoolName", "npsn", "address", "phone", "email", "principalName")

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
}
