/*
 * Stores, per school, the logged-in user id and auth token in a preferences DataStore, each map
 * serialized as one JSON string under its own key, alongside a single global last-user id. Every
 * method trims and lowercases the school id, so " ABC " and "abc" share one entry. Blank ids are
 * ignored on write and read back as null or "". Writes parse, modify and re-serialize the whole
 * map inside one edit block.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AuthSessionStore(private val appContext: Context) {
    companion object {
        private val KEY_LOGGED_USER_ID = longPreferencesKey("logged_user_id")
        private val KEY_LOGGED_USER_BY_SCHOOL_JSON = stringPreferencesKey("logged_user_by_school_json")
        private val KEY_AUTH_TOKEN_BY_SCHOOL_JSON = stringPreferencesKey("auth_token_by_school_json")
    }

    fun observeLoggedUserIdForSchool(schoolId: String): Flow<Long?> {
        val normalizedSchoolId = schoolId.trim().lowercase()
        if (normalizedSchoolId.isBlank()) {
            // A blank id still yields a flow that emits null on each DataStore change, so
            // collectors get a value rather than waiting forever.
            return appContext.authSessionDataStore.data.map { null }
        }
        return appContext.authSessionDataStore.data.map { preferences ->
            val schoolSessionJson = preferences[KEY_LOGGED_USER_BY_SCHOOL_JSON].orEmpty()
            val schoolSessions = parseLoggedUserBySchoolJson(schoolSessionJson)
            // Zero or negative stored ids count as absent, so they fall through to the global id.
            val sessionBySchool = schoolSessions[normalizedSchoolId]?.takeIf { it > 0L }
            // Without a per-school entry, the last logged user id is used
            sessionBySchool
                ?: preferences[KEY_LOGGED_USER_ID]?.takeIf { it > 0L }
        }
    }

    suspend fun saveLoggedUserIdForSchool(schoolId: String, userId: Long) {
        val normalizedSchoolId = schoolId.trim().lowercase()
        // Non-positive ids are rejected here, matching the readers that filter them out.
        if (normalizedSchoolId.isBlank() || userId <= 0L) return
        appContext.authSessionDataStore.edit { preferences ->
            preferences[KEY_LOGGED_USER_ID] = userId
            // The map is parsed inside edit, so the read-modify-write runs as one DataStore
            // transaction and cannot lose another school's concurrent entry.
            val currentMap = parseLoggedUserBySchoolJson(
                preferences[KEY_LOGGED_USER_BY_SCHOOL_JSON].orEmpty()
            ).toMutableMap()
            currentMap[normalizedSchoolId] = userId
            preferences[KEY_LOGGED_USER_BY_SCHOOL_JSON] = toLoggedUserBySchoolJson(currentMap)
        }
    }

    suspend fun saveAuthTokenForSchool(schoolId: String, authToken: String) {
        val normalizedSchoolId = schoolId.trim().lowercase()
        val normalizedToken = authToken.trim()
        // A blank token leaves any stored token untouched, so this cannot be used to clear a
        // token.
        if (normalizedSchoolId.isBlank() || normalizedToken.isBlank()) return
        appContext.authSessionDataStore.edit { preferences ->
            val currentMap = parseStringBySchoolJson(
                preferences[KEY_AUTH_TOKEN_BY_SCHOOL_JSON].orEmpty()
            ).toMutableMap()
            currentMap[normalizedSchoolId] = normalizedToken
            preferences[KEY_AUTH_TOKEN_BY_SCHOOL_JSON] = toStringBySchoolJson(currentMap)
        }
    }

    suspend fun getLoggedUserIdForSchool(schoolId: String): Long? {
        val normalizedSchoolId = schoolId.trim().lowercase()
        if (normalizedSchoolId.isBlank()) return null
        // This takes a single snapshot and applies the same fallback as
        // observeLoggedUserIdForSchool.
        val preferences = appContext.authSessionDataStore.data.first()
        val sessionBySchool = parseLoggedUserBySchoolJson(
            preferences[KEY_LOGGED_USER_BY_SCHOOL_JSON].orEmpty()
        )[normalizedSchoolId]?.takeIf { it > 0L }
        return sessionBySchool ?: preferences[KEY_LOGGED_USER_ID]?.takeIf { it > 0L }
    }

    suspend fun getAuthTokenForSchool(schoolId: String): String {
        val normalizedSchoolId = schoolId.trim().lowercase()
        // "" stands for both a blank school id and a missing token.
        if (normalizedSchoolId.isBlank()) return ""
        val preferences = appContext.authSessionDataStore.data.first()
        return parseStringBySchoolJson(
            preferences[KEY_AUTH_TOKEN_BY_SCHOOL_JSON].orEmpty()
        )[normalizedSchoolId].orEmpty()
    }

    suspend fun clearLoggedUserForSchool(schoolId: String) {
        val normalizedSchoolId = schoolId.trim().lowercase()
        if (normalizedSchoolId.isBlank()) return
        appContext.authSessionDataStore.edit { preferences ->
            val currentMap = parseLoggedUserBySchoolJson(
                preferences[KEY_LOGGED_USER_BY_SCHOOL_JSON].orEmpty()
            ).toMutableMap()
            currentMap.remove(normalizedSchoolId)
            preferences[KEY_LOGGED_USER_BY_SCHOOL_JSON] = toLoggedUserBySchoolJson(currentMap)
            val currentTokenMap = parseStringBySchoolJson(
                preferences[KEY_AUTH_TOKEN_BY_SCHOOL_JSON].orEmpty()
            ).toMutableMap()
            currentTokenMap.remove(normalizedSchoolId)
            preferences[KEY_AUTH_TOKEN_BY_SCHOOL_JSON] = toStringBySchoolJson(currentTokenMap)
            // The global id is also removed, so the cleared school reads null instead of falling
            // back. Other schools without their own entry lose their fallback too.
            preferences.remove(KEY_LOGGED_USER_ID)
        }
    }
}
