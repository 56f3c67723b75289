/*
 * Keeps `HomeContent` in a Preferences DataStore, with six string keys for each school. A
 * normalized school id prefixes every key, so several schools share one file without their keys
 * meeting. `observeHomeContent` maps each store snapshot to a `HomeContent` and fills gaps with
 * defaults. `saveHomeContent` trims and writes all six fields in one edit.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Locale

/**
 * Top-level delegate, so the context gets one DataStore instance for this file name.
 */
private val Context.homeContentDataStore: DataStore<Preferences> by preferencesDataStore(name = "finance_home_content")

class HomeContentStore(private val appContext: Context) {
    // Trims, lowercases, then turns every character outside a-z, 0-9 and underscore into "_"; "
    // School-A 1 " becomes "school_a_1". Ids such as "a-b" and "a.b" both become "a_b" and share
    // one scope. A blank id uses `DEFAULT_SCOPE`.
    private fun normalizeScopeKey(schoolIdRaw: String): String {
        val safe = schoolIdRaw.trim()
            .lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9_]"), "_")
        return safe.ifBlank { DEFAULT_SCOPE }
    }

    // The same scope and suffix always give an equal key, which is how reads find what saves
    // wrote.
    private fun keySchoolProfile(scopeKey: String): Preferences.Key<String> = stringPreferencesKey("${scopeKey}_school_profile")
    private fun keyAnnouncement(scopeKey: String): Preferences.Key<String> = stringPreferencesKey("${scopeKey}_announcement")
    private fun keyArticle(scopeKey: String): Preferences.Key<String> = stringPreferencesKey("${scopeKey}_article")
    private fun keySocialWebUrl(scopeKey: String): Preferences.Key<String> = stringPreferencesKey("${scopeKey}_social_web_url")
    private fun keyStaffHolidaySchedules(scopeKey: String): Preferences.Key<String> = stringPreferencesKey("${scopeKey}_staff_holiday_schedules")
    private fun keyStaffBreakSchedules(scopeKey: String): Preferences.Key<String> = stringPreferencesKey("${scopeKey}_staff_break_schedules")

    // Emits again whenever anything in the store changes, including other schools' keys.
    fun observeHomeContent(schoolId: String): Flow<HomeContent> = appContext.homeContentDataStore.data.map { prefs ->
        val scopeKey = normalizeScopeKey(schoolId)
        HomeContent(
            schoolProfile = prefs[keySchoolProfile(scopeKey)].orEmpty(),
            announcement = prefs[keyAnnouncement(scopeKey)].orEmpty(),
            article = prefs[keyArticle(scopeKey)].orEmpty(),
            socialWebUrl = prefs[keySocialWebUrl(scopeKey)].orEmpty(),
            staffHolidaySchedulesJson = prefs[keyStaffHolidaySchedules(scopeKey)].orEmpty().ifBlank { "[]" },
            staffBreakSchedulesJson = prefs[keyStaffBreakSchedules(scopeKey)].orEmpty().ifBlank { "[]" }
        )
    }

    suspend fun saveHomeContent(schoolId: String, content: HomeContent) {
        // The edit block runs as one transaction, so readers see either all six new values or
        // none.
        appContext.homeContentDataStore.edit { prefs ->
            val scopeKey = normalizeScopeKey(schoolId)
            // Empty text is stored as "" rather than removing the key, and reads back the same.
            prefs[keySchoolProfile(scopeKey)] = content.schoolProfile.trim()
            prefs[keyAnnouncement(scopeKey)] = content.announcement.trim()
            prefs[keyArticle(scopeKey)] = content.article.trim()
            prefs[keySocialWebUrl(scopeKey)] = content.socialWebUrl.trim()
            // A blank or whitespace-only schedule is stored as "[]", matching the read default.
            prefs[keyStaffHolidaySchedules(scopeKey)] = content.staffHolidaySchedulesJson.trim().ifBlank { "[]" }
            prefs[keyStaffBreakSchedules(scopeKey)] = content.staffBreakSchedulesJson.trim().ifBlank { "[]" }
        }
    }

    companion object {
        private const val DEFAULT_SCOPE = "default"
    }
}
