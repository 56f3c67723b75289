// STAND-IN: the user-directory actions of the stand-in backend: users per organisation, their
// passwords (kept as sha256 hex), login tokens, password-reset tokens and each user's settings.
package com.quarario.stub

import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONObject

object UserDirectoryActions {
    private const val RESET_TOKEN_TTL_MS = 30 * 60 * 1000L

    /** The keys of a user record, as the client's UserDirectoryUserRecord reads them. */
    private val RECORD_KEYS = listOf(
        "schoolId", "schoolKeyId", "fullName", "username", "photoBase64", "password", "role",
        "studentName", "phoneNumber", "email", "address", "status", "accessProfileRaw"
    )

    /** (schoolId, lowercase username) → user record. */
    private val users = mutableMapOf<Pair<String, String>, JSONObject>()

    /** auth token → (schoolId, lowercase username) it was issued to. */
    private val authTokens = mutableMapOf<String, Pair<String, String>>()

    private class ResetToken(val token: String, val expiresAtMs: Long)

    private val resetTokens = mutableMapOf<Pair<String, String>, ResetToken>()

    /** (schoolId, lowercase username) → {"settings": {...}, "updatedAtMs": ...} as last uploaded. */
    private val userSettings = mutableMapOf<Pair<String, String>, JSONObject>()
    private val random = SecureRandom()

    fun register(actions: MutableMap<String, StubAction>) {
        actions["registerUser"] = handled(::registerUser)
        actions["loginUser"] = handled(::loginUser)
        actions["changePassword"] = handled(::changePassword)
        actions["requestPasswordResetToken"] = handled(::requestPasswordResetToken)
        actions["resetPasswordWithToken"] = handled(::resetPasswordWithToken)
        actions["issuePasswordResetTokenBySuperUser"] = handled(::issuePasswordResetTokenBySuperUser)
        actions["updateUserAccessProfile"] = handled(::updateUserAccessProfile)
        actions["deleteUser"] = handled(::deleteUser)
        actions["updateUserProfile"] = handled(::updateUserProfile)
        actions["listUsers"] = handled(::listUsers)
        actions["logoutAllDevices"] = handled(::logoutAllDevices)
        actions["getUserSettings"] = handled(::getUserSettings)
        actions["updateUserSettings"] = handled(::updateUserSettings)
    }

    /** The lowercase username an auth token was issued to in this school; refuses a missing or revoked one. */
    fun requireSession(schoolId: String, token: String): String =
        authTokens[token.trim()]?.takeIf { it.first == schoolId.trim() }?.second
            ?: refuse("Sesi tidak valid atau sudah berakhir. Silakan masuk ulang.")

    private fun key(request: JSONObject, field: String = "username"): Pair<String, String> =
        request.required("schoolId") to request.required(field).lowercase()

    private fun userOf(key: Pair<String, String>): JSONObject = users[key] ?: refuse("Akun tidak ditemukan.")

    /** A password as stored: a sha256 hex stays as it is (lowercased), anything else is hashed. */
    private fun hashed(password: String): String {
        val value = password.trim()
        if (value.length == 64 && value.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' }) return value.lowercase()
        return MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /** The session's user, who must be the one named in requestedByUsername and hold one of [roles]. */
    private fun requester(request: JSONObject, roles: Set<String>): Pair<String, String> {
        val schoolId = request.required("schoolId")
        val username = requireSession(schoolId, request.optString("authToken"))
        if (username != request.optString("requestedByUsername").trim().lowercase()) {
            refuse("Sesi tidak cocok dengan pengguna yang meminta.")
        }
        val user = userOf(schoolId to username)
        if (user.optString("role") !in roles) refuse("Hanya ${roles.joinToString("/")} yang boleh melakukan ini.")
        return schoolId to username
    }

    private fun registerUser(request: JSONObject): JSONObject {
        val key = key(request)
        if (key in users) refuse("Username sudah dipakai.")
        val user = JSONObject()
        RECORD_KEYS.forEach { user.put(it, request.optString(it).trim()) }
        user.put("schoolId", key.first)
            .put("username", key.second)
            .put("password", hashed(request.required("password")))
            .put("accessProfileRaw", request.optString("accessProfileRaw").trim().ifBlank { request.optString("accessProfile").trim() })
        users[key] = user
        return success("Pengguna berhasil didaftarkan.")
    }

    private fun loginUser(request: JSONObject): JSONObject {
        val key = key(request)
        val user = userOf(key)
        if (user.optString("password") != hashed(request.optString("password"))) refuse("Kata sandi salah.")
        val token = newToken()
        authTokens[token] = key
        return success("Berhasil masuk.").put("user", user.copy()).put("authToken", token)
    }

    private fun changePassword(request: JSONObject): JSONObject {
        val user = userOf(key(request))
        if (user.optString("password") != hashed(request.optString("currentPassword"))) refuse("Kata sandi salah.")
        user.put("password", hashed(request.required("newPassword")))
        return success("Kata sandi berhasil diubah.")
    }

    private fun issueResetToken(key: Pair<String, String>): ResetToken =
        ResetToken(newToken().take(12), System.currentTimeMillis() + RESET_TOKEN_TTL_MS).also { resetTokens[key] = it }

    private fun requestPasswordResetToken(request: JSONObject): JSONObject {
        val key = key(request)
        val user = userOf(key)
        if (!user.optString("email").equals(request.optString("email").trim(), ignoreCase = true)) {
            refuse("Email tidak cocok dengan akun.")
        }
        // The stand-in sends no mail: the token comes back in the answer.
        val reset = issueResetToken(key)
        return success("Token atur ulang sandi sudah dibuat.")
            .put("token", reset.token)
            .put("expiresAtMs", reset.expiresAtMs)
    }

    private fun resetPasswordWithToken(request: JSONObject): JSONObject {
        val key = key(request)
        val user = userOf(key)
        val reset = resetTokens[key]
        if (reset == null || reset.token != request.optString("token").trim()) refuse("Token tidak valid.")
        if (System.currentTimeMillis() > reset.expiresAtMs) {
            resetTokens.remove(key)
            refuse("Token sudah kedaluwarsa.")
        }
        user.put("password", hashed(request.required("newPassword")))
        resetTokens.remove(key)
        return success("Kata sandi berhasil diubah.")
    }

    private fun issuePasswordResetTokenBySuperUser(request: JSONObject): JSONObject {
        val schoolId = requester(request, setOf("SUPER_USER")).first
        val key = schoolId to request.required("username").lowercase()
        userOf(key)
        val reset = issueResetToken(key)
        return success("Token atur ulang sandi untuk ${key.second}: ${reset.token}")
            .put("token", reset.token)
            .put("expiresAtMs", reset.expiresAtMs)
    }

    private fun updateUserAccessProfile(request: JSONObject): JSONObject {
        val schoolId = requester(request, setOf("SUPER_USER", "ADMIN")).first
        val user = userOf(schoolId to request.required("username").lowercase())
        user.put("role", request.optString("targetRole").trim().ifBlank { user.optString("role") })
            .put("status", request.optString("status").trim().ifBlank { user.optString("status") })
            .put("accessProfileRaw", request.optString("accessProfileRaw").trim().ifBlank { request.optString("accessProfile").trim() })
        return success("Hak akses pengguna diperbarui.")
    }

    private fun deleteUser(request: JSONObject): JSONObject {
        val (schoolId, requestedBy) = requester(request, setOf("SUPER_USER", "ADMIN"))
        val key = schoolId to request.required("username").lowercase()
        if (key.second == requestedBy) refuse("Anda tidak bisa menghapus akun sendiri.")
        userOf(key)
        users.remove(key)
        resetTokens.remove(key)
        userSettings.remove(key)
        authTokens.values.removeAll { it == key }
        return success("Pengguna dihapus.")
    }

    private fun updateUserProfile(request: JSONObject): JSONObject {
        val key = key(request)
        if (requireSession(key.first, request.optString("authToken")) != key.second) {
            refuse("Hanya pemilik akun yang dapat mengubah profilnya.")
        }
        val user = userOf(key)
        listOf("fullName", "photoBase64", "phoneNumber", "email", "address").forEach { user.put(it, request.optString(it).trim()) }
        return success("Profil diperbarui.")
    }

    private fun listUsers(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val list = users.filterKeys { it.first == schoolId }.toSortedMap(compareBy { it.second }).values.toList()
        return success().put("users", list.toJsonArray())
    }

    private fun logoutAllDevices(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val username = requireSession(schoolId, request.optString("authToken"))
        authTokens.values.removeAll { it == schoolId to username }
        return success("Semua perangkat telah keluar.")
    }

    /** The settings of the session's user: configured false until the user uploads some. */
    private fun getUserSettings(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val stored = userSettings[schoolId to requireSession(schoolId, request.optString("authToken"))]
            ?: return success("Pengaturan user belum ada di server.").put("configured", false)
        return success("Pengaturan user dimuat.").put("configured", true)
            .put("settings", stored.getJSONObject("settings").copy())
            .put("updatedAtMs", stored.getLong("updatedAtMs"))
    }

    private fun updateUserSettings(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val key = schoolId to requireSession(schoolId, request.optString("authToken"))
        val settings = request.optJSONObject("settings") ?: refuse("settings wajib diisi.")
        val stored = JSONObject().put("settings", settings.copy()).put("updatedAtMs", System.currentTimeMillis())
        userSettings[key] = stored
        return success("Pengaturan user disimpan.").put("configured", true)
            .put("settings", settings.copy())
            .put("updatedAtMs", stored.getLong("updatedAtMs"))
    }
}
