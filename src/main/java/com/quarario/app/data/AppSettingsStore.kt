/*
 * Persists AppSettings in a Preferences DataStore, with each field under its own key and the
 * notification preferences and login history stored as JSON strings. Reads go through the settings
 * flow, which decodes every emission. Writes go through update, which decodes the current
 * preferences, applies a copy transform and rewrites all keys inside one edit transaction.
 * Decoding falls back to defaults for missing, unknown or malformed values, so bad stored data
 * yields default settings rather than an exception. The PIN is kept as a random salt plus a salted
 * SHA-256 hash, and verifyPin checks input against a settings snapshot the caller supplies.
 */
package com.quarario.app.data

import android.content.Context
import android.util.Base64
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * One DataStore per process, attached to Context by property delegate; the store always reaches it
 * through the application context.
 */
private val Context.appSettingsDataStore by preferencesDataStore("app_user_settings")

/**
 * Copies only the four fields that applyServerSettings writes back, leaving PIN state and login
 * history out.
 */
fun AppSettings.toUserServerSettings(): UserServerSettings {
    return UserServerSettings(
        themeMode = themeMode,
        fontScale = fontScale,
        languageTag = languageTag,
        notifications = notifications
    )
}

class AppSettingsStore(context: Context) {

    /**
     * Holding the application context rather than the given one keeps this store from retaining an
     * Activity.
     */
    private val appContext = context.applicationContext

    /**
     * Cold flow, decoded again on every DataStore emission; decode does not throw on bad stored
     * values, so they surface as defaults rather than ending the flow.
     */
    val settings: Flow<AppSettings> = appContext.appSettingsDataStore.data.map { preferences ->
        decode(preferences)
    }

    suspend fun setThemeMode(value: AppThemeMode) {
        update { current -> current.copy(themeMode = value) }
    }

    suspend fun setFontScale(value: AppFontScale) {
        update { current -> current.copy(fontScale = value) }
    }

    /**
     * Normalizes the tag, so " EN " is stored as en, and any tag other than id or en is stored as
     * id; decode applies the same id/en rule on read.
     */
    suspend fun setLanguageTag(value: String) {
        update { current ->
            current.copy(
                languageTag = value
                    .trim()
                    .lowercase()
                    .takeIf { it in setOf("id", "en") }
                    ?: "id",
            )
        }
    }

    suspend fun setNotifications(value: NotificationPreferences) {
        update { current -> current.copy(notifications = value) }
    }

    /**
     * Requires 4 to 6 digits after trimming, otherwise require throws IllegalArgumentException
     * before anything is written. A fresh 16-byte salt is drawn on each call, so setting the same
     * PIN twice stores different hashes.
     */
    suspend fun setPin(pin: String) {
        val cleanedPin = pin.trim()
        require(cleanedPin.matches(Regex("\\d{4,6}")))
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
            .let { Base64.encodeToString(it, Base64.NO_WRAP) }
        update {
            it.copy(
                pinEnabled = true,
                pinSalt = salt,
                pinHash = hashPin(cleanedPin, salt),
            )
        }
    }

    suspend fun clearPin() {
        update { it.copy(pinEnabled = false, pinSalt = "", pinHash = "") }
    }

    /**
     * Not suspending: it checks against the snapshot passed in rather than the stored one. With no
     * PIN enabled, or a blank salt or hash, every input passes. Otherwise the input is trimmed as
     * in setPin and the Base64 hashes are compared with MessageDigest.isEqual, whose timing does
     * not depend on where the bytes differ.
     */
    fun verifyPin(pin: String, settings: AppSettings): Boolean {
        if (!settings.pinEnabled || settings.pinSalt.isBlank() || settings.pinHash.isBlank()) return true
        return MessageDigest.isEqual(
            hashPin(pin.trim(), settings.pinSalt).toByteArray(Charsets.UTF_8),
            settings.pinHash.toByteArray(Charsets.UTF_8),
        )
    }

    /**
     * Blank names and the name pengunjung, in any case, are not recorded. New entries go to the
     * front, so the list stays newest first and take keeps the latest 20; with 20 already stored,
     * the oldest is dropped.
     */
    suspend fun recordLogin(username: String, deviceLabel: String) {
        val cleanedUsername = username.trim()
        if (cleanedUsername.isBlank() || cleanedUsername.equals("pengunjung", ignoreCase = true)) return
        update { current ->
            val latest = current.loginHistory.firstOrNull()
            // The same user logging in again within a minute is not recorded twice.
            val isDuplicate = latest != null &&
                latest.username.equals(cleanedUsername, ignoreCase = true) &&
                System.currentTimeMillis() - latest.timestampMs < 60_000L
            // Returning current unchanged still makes update rewrite every key with the same
            // values.
            if (isDuplicate) return@update current
            current.copy(
                loginHistory = listOf(
                    LoginHistoryEntry(cleanedUsername, System.currentTimeMillis(), deviceLabel),
                ).plus(current.loginHistory).take(MAX_LOGIN_HISTORY),
            )
        }
    }

    /**
     * Overwrites only the four shared fields; languageTag is stored without the id/en check that
     * setLanguageTag applies, though decode maps any other tag to id on the next read.
     */
    suspend fun applyServerSettings(value: UserServerSettings) {
        update { current ->
            current.copy(
                themeMode = value.themeMode,
                fontScale = value.fontScale,
                languageTag = value.languageTag,
                notifications = value.notifications,
            )
        }
    }

    /**
     * Every write passes through here. The transform sees settings decoded from the preferences
     * inside the edit transaction, so concurrent updates run one after another instead of
     * overwriting each other. Every key is rewritten, including those the transform left
     * unchanged.
     */
    private suspend fun update(transform: (AppSettings) -> AppSettings) {
        appContext.appSettingsDataStore.edit { preferences ->
            val updated = transform(decode(preferences))
            preferences[KEY_THEME] = updated.themeMode.name
            preferences[KEY_FONT_SCALE] = updated.fontScale.name
            preferences[KEY_LANGUAGE] = updated.languageTag
            preferences[KEY_NOTIFICATIONS] = encodeNotifications(updated.notifications)
            preferences[KEY_PIN_ENABLED] = updated.pinEnabled
            preferences[KEY_PIN_SALT] = updated.pinSalt
            preferences[KEY_PIN_HASH] = updated.pinHash
            preferences[KEY_LOGIN_HISTORY] = encodeLoginHistory(updated.loginHistory)
        }
    }

    /**
     * Each field falls back on its own: an unknown enum name, a tag other than id or en, or
     * malformed JSON gives that field's default while the other fields decode normally.
     */
    private fun decode(preferences: Preferences): AppSettings {
        return AppSettings(
            themeMode = preferences[KEY_THEME].enumValueOrDefault(AppThemeMode.SYSTEM),
            fontScale = preferences[KEY_FONT_SCALE].enumValueOrDefault(AppFontScale.NORMAL),
            languageTag = preferences[KEY_LANGUAGE].orEmpty().takeIf { it in setOf("id", "en") } ?: "id",
            notifications = decodeNotifications(preferences[KEY_NOTIFICATIONS].orEmpty()),
            pinEnabled = preferences[KEY_PIN_ENABLED] ?: false,
            pinSalt = preferences[KEY_PIN_SALT].orEmpty(),
            pinHash = preferences[KEY_PIN_HASH].orEmpty(),
            loginHistory = decodeLoginHistory(preferences[KEY_LOGIN_HISTORY].orEmpty()),
        )
    }

    private fun encodeNotifications(value: NotificationPreferences): String {
        return JSONObject()
            .put("grades", value.grades)
            .put("attendance", value.attendance)
            .put("announcements", value.announcements)
            .put("bills", value.bills)
            .put("push", value.push)
            .put("email", value.email)
            .put("whatsapp", value.whatsapp)
            .put("quietHoursEnabled", value.quietHoursEnabled)
            .put("quietHoursStart", value.quietHoursStart)
            .put("quietHoursEnd", value.quietHoursEnd)
            .toString()
    }

    /**
     * Empty or unparseable text gives all defaults, since the JSONObject constructor throws on it;
     * a valid object missing some keys keeps the defaults for just those keys.
     */
    private fun decodeNotifications(raw: String): NotificationPreferences {
        val fallback = NotificationPreferences()
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return fallback
        return NotificationPreferences(
            grades = json.optBoolean("grades", fallback.grades),
            attendance = json.optBoolean("attendance", fallback.attendance),
            announcements = json.optBoolean("announcements", fallback.announcements),
            bills = json.optBoolean("bills", fallback.bills),
            push = json.optBoolean("push", fallback.push),
            email = json.optBoolean("email", fallback.email),
            whatsapp = json.optBoolean("whatsapp", fallback.whatsapp),
            quietHoursEnabled = json.optBoolean("quietHoursEnabled", fallback.quietHoursEnabled),
            quietHoursStart = json.optString("quietHoursStart", fallback.quietHoursStart),
            quietHoursEnd = json.optString("quietHoursEnd", fallback.quietHoursEnd),
        )
    }

    /**
     * Caps the list again, so the stored array never exceeds MAX_LOGIN_HISTORY entries even if a
     * transform built a longer list.
     */
    private fun encodeLoginHistory(entries: List<LoginHistoryEntry>): String {
        val array = JSONArray()
        entries.take(MAX_LOGIN_HISTORY).forEach { entry ->
            array.put(
                JSONObject()
                    .put("username", entry.username)
                    .put("timestampMs", entry.timestampMs)
                    .put("deviceLabel", entry.deviceLabel)
                    .put("successful", entry.successful),
            )
        }
        return array.toString()
    }

    /**
     * Items that are not objects, have a blank username or have a timestamp of zero or less are
     * skipped. A blank device label becomes Android and a missing successful flag counts as true.
     * The cap is applied after filtering, so up to 20 valid entries are kept.
     */
    private fun decodeLoginHistory(raw: String): List<LoginHistoryEntry> {
        val array = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val username = item.optString("username").trim()
                val timestampMs = item.optLong("timestampMs", 0L)
                if (username.isBlank() || timestampMs <= 0L) continue
                add(
                    LoginHistoryEntry(
                        username = username,
                        timestampMs = timestampMs,
                        deviceLabel = item.optString("deviceLabel").trim().ifBlank { "Android" },
                        successful = item.optBoolean("successful", true),
                    ),
                )
            }
        }.take(MAX_LOGIN_HISTORY)
    }

    /**
     * Hashes the text salt:pin, using the salt in its Base64 form, and returns the digest as
     * unwrapped Base64 so it matches the stored string exactly.
     */
    private fun hashPin(pin: String, salt: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return Base64.encodeToString(digest.digest("$salt:$pin".toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Maps a stored name back to its constant. Null, empty or unknown names make enumValueOf
     * throw, and runCatching turns that into the fallback. Matching is case-sensitive, because
     * update writes the constant's name.
     */
    private inline fun <reified T : Enum<T>> String?.enumValueOrDefault(fallback: T): T {
        return runCatching { enumValueOf<T>(this.orEmpty()) }.getOrDefault(fallback)
    }

    companion object {
        /**
         * Upper bound on stored login entries, enforced when adding an entry and again when
         * encoding and decoding the list.
         */
        private const val MAX_LOGIN_HISTORY = 20
        /**
         * These key names are the stored format; renaming one leaves existing values unread, so
         * those fields decode to their defaults.
         */
        private val KEY_THEME = stringPreferencesKey("theme_mode")
        private val KEY_FONT_SCALE = stringPreferencesKey("font_scale")
        private val KEY_LANGUAGE = stringPreferencesKey("language_tag")
        private val KEY_NOTIFICATIONS = stringPreferencesKey("notification_preferences")
        private val KEY_PIN_ENABLED = booleanPreferencesKey("pin_enabled")
        private val KEY_PIN_SALT = stringPreferencesKey("pin_salt")
        private val KEY_PIN_HASH = stringPreferencesKey("pin_hash")
        private val KEY_LOGIN_HISTORY = stringPreferencesKey("login_history")
    }
}
