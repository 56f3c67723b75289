/*
 * Keeps local settings and the server copy in step for the organisation id stored in the school
 * account. Syncing loads the server settings locally, or uploads the local ones when the server
 * has none. Saving converts the settings to the server form and sends them.
 */
package com.quarario.app.data

import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class UserSettingsRepository(context: Context) {

    private val appContext = context.applicationContext
    private val localStore = AppSettingsStore(appContext)
    private val accountStore = SchoolAccountStore(appContext)
    private val remoteClient = UserDirectoryClient(appContext)
    /**
     * Used only by saveCurrentToServer, so its read-then-upload steps run one at a time.
     */
    private val saveMutex = Mutex()

    suspend fun syncFromServer(): AuthActionResult {
        // A blank id returns early without any network call.
        val organizationId = accountStore.getSchoolAccount().schoolId.trim()
        if (organizationId.isBlank()) {
            return AuthActionResult(success = false, message = "Organisasi aktif tidak ditemukan.")
        }

        val remote = remoteClient.getUserSettings(organizationId)
        if (!remote.success) {
            return AuthActionResult(success = false, message = remote.message)
        }

        val settings = remote.settings
        // A configured reply without settings is handled like an empty server.
        if (!remote.configured || settings == null) {
            // Server has no settings yet: upload the local ones instead
            val currentSettings = localStore.settings.first()
            val uploaded = remoteClient.updateUserSettings(
                organizationId = organizationId,
                settings = currentSettings.toUserServerSettings()
            )
            // This result reports the upload, not the fetch.
            return AuthActionResult(
                success = uploaded.success,
                message = uploaded.message
            )
        }

        localStore.applyServerSettings(settings)
        return AuthActionResult(success = true, message = "Pengaturan user dimuat dari server.")
    }

    /**
     * Sends the given settings without reading local storage or taking the mutex.
     */
    suspend fun saveToServer(settings: AppSettings): AuthActionResult {
        val organizationId = accountStore.getSchoolAccount().schoolId.trim()
        if (organizationId.isBlank()) {
            return AuthActionResult(success = false, message = "Organisasi aktif tidak ditemukan.")
        }
        val remote = remoteClient.updateUserSettings(
            organizationId = organizationId,
            settings = settings.toUserServerSettings()
        )
        return AuthActionResult(success = remote.success, message = remote.message)
    }

    suspend fun saveCurrentToServer(): AuthActionResult = saveMutex.withLock {
        // Reading inside the lock means each queued save uploads the newest stored settings.
        val currentSettings = localStore.settings.first()
        saveToServer(currentSettings)
    }
}
