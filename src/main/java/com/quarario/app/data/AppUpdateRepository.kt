/*
 * Decides whether a newer app build is on offer, using update metadata kept in private shared
 * preferences and refreshed over HTTPS at most once every six hours unless the caller forces a
 * refresh. getAvailableUpdate parses the cached JSON, may call fetchMetadata, stores the check
 * time and any fresh result through toJson, then returns the metadata only if its version code
 * beats the caller's. Cached and downloaded text both go through parseMetadata, so both get the
 * same checks.
 */
package com.quarario.app.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AppUpdateRepository(
    context: Context,
    private val metadataUrl: String = DEFAULT_METADATA_URL
) {
    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when nothing valid is cached or fetched, or when the build is not newer:
     * current 40 with latest 42 yields the metadata, while 42 against 42 yields null.
     */
    suspend fun getAvailableUpdate(currentVersionCode: Int, forceRefresh: Boolean = false): AppUpdateInfo? = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val cachedRaw = preferences.getString(KEY_CACHED_METADATA, null)
        var metadata = parseMetadata(cachedRaw)
        val lastCheckedAt = preferences.getLong(KEY_LAST_CHECKED_AT, 0L)

        // With no stored time the default 0 makes the first call fetch.
        if (forceRefresh || now - lastCheckedAt >= CHECK_INTERVAL_MS) {
            val freshMetadata = fetchMetadata()
            // The check time is written even when the fetch fails, so a failure also waits the
            // full interval, and the older cached metadata stays in use.
            preferences.edit()
                .putLong(KEY_LAST_CHECKED_AT, now)
                .also { editor ->
                    freshMetadata?.let { editor.putString(KEY_CACHED_METADATA, it.toJson()) }
                }
                .apply()
            if (freshMetadata != null) metadata = freshMetadata
        }

        metadata?.takeIf { it.latestVersionCode > currentVersionCode }
    }

    private fun fetchMetadata(): AppUpdateInfo? {
        val uri = URL(metadataUrl)
        // Only HTTPS requests to the trusted update host are allowed.
        if (uri.protocol != "https" || uri.host != ALLOWED_HOST) return null
        val connection = try {
            (uri.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 10_000
                useCaches = false
                setRequestProperty("Accept", "application/json")
            }
        } catch (e: Exception) {
            return null
        }
        return try {
            // Returning here still runs the finally block, so the connection is closed.
            if (connection.responseCode !in 200..299) return null
            // The whole body is read, then cut to 64 KiB of characters; a cut body usually fails
            // JSON parsing and gives null.
            connection.inputStream.bufferedReader().use { reader ->
                parseMetadata(reader.readText().take(MAX_METADATA_SIZE))
            }
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }

    private fun parseMetadata(raw: String?): AppUpdateInfo? {
        if (raw.isNullOrBlank()) return null
        // Any parse error, failed require or malformed apkUrl is turned into null by runCatching
        // rather than thrown.
        return runCatching {
            val json = JSONObject(raw)
            AppUpdateInfo(
                latestVersionCode = json.optInt("latestVersionCode", 0),
                latestVersionName = json.optString("latestVersionName").trim(),
                minSupportedVersionCode = json.optInt("minSupportedVersionCode", 0),
                apkUrl = json.optString("apkUrl").trim(),
                sha256 = json.optString("sha256").trim().lowercase(),
                releaseNotes = json.optString("releaseNotes").trim()
            ).also { metadata ->
                require(metadata.latestVersionCode > 0)
                require(metadata.latestVersionName.isNotBlank())
                // For example, latest 42 with minimum 45 is rejected.
                require(metadata.minSupportedVersionCode in 0..metadata.latestVersionCode)
                val uri = URL(metadata.apkUrl)
                require(uri.protocol == "https" && uri.host == ALLOWED_HOST)
                // The APK must sit under /downloads/ on the same host, with no query or fragment.
                require(uri.path.startsWith("/downloads/") && uri.path.endsWith(".apk"))
                require(uri.query.isNullOrBlank() && uri.ref.isNullOrBlank())
                require(SHA_256_REGEX.matches(metadata.sha256))
            }
        }.getOrNull()
    }

    private fun AppUpdateInfo.toJson(): String = JSONObject().apply {
        put("latestVersionCode", latestVersionCode)
        put("latestVersionName", latestVersionName)
        put("minSupportedVersionCode", minSupportedVersionCode)
        put("apkUrl", apkUrl)
        put("sha256", sha256)
        put("releaseNotes", releaseNotes)
    }.toString()

    private companion object {
        const val PREFERENCES_NAME = "app_update_state"
        const val KEY_LAST_CHECKED_AT = "last_checked_at"
        const val KEY_CACHED_METADATA = "cached_metadata"
        // Six hours, which is 21,600,000 ms.
        const val CHECK_INTERVAL_MS = 6L * 60L * 60L * 1_000L
        const val MAX_METADATA_SIZE = 64 * 1024
        const val DEFAULT_METADATA_URL = "https://updates.example/downloads/android.json"
        const val ALLOWED_HOST = "updates.example"
        val SHA_256_REGEX = Regex("^[a-f0-9]{64}$")
    }
}
