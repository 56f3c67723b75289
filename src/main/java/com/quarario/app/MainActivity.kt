/*
 * Hosts the app's Compose UI and starts its background work. onCreate turns the launching intent
 * into two observable open-screen flags, schedules periodic sync and the two staff workers, builds
 * the update and settings stores, and then renders FinanceApp inside a theme whose dark mode and
 * font scale come from the collected settings. Later intents can only raise the flags, and
 * FinanceApp lowers them through its handled callbacks. Update checks run in lifecycleScope on
 * create, on resume and on manual request, and a found update shows a dialog that opens its APK
 * link.
 */
package com.quarario.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quarario.app.data.AppSettings
import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.AppThemeMode
import com.quarario.app.data.AppUpdateInfo
import com.quarario.app.data.AppUpdateRepository
import com.quarario.app.data.StaffAutoReminderWorker
import com.quarario.app.data.StaffBreakNotificationWorker
import com.quarario.app.sync.TransactionSyncScheduler
import com.quarario.app.ui.FinanceApp
import com.quarario.app.ui.theme.CybertrenTheme
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private lateinit var appUpdateRepository: AppUpdateRepository
    private lateinit var appSettingsStore: AppSettingsStore
    /**
     * These are Compose state so FinanceApp recomposes when they change. Each stays true until its
     * handled callback resets it, so a request is acted on once.
     */
    private var openStaffAttendanceRequest by mutableStateOf(false)
    private var openPrayerAttendanceRequest by mutableStateOf(false)
    /**
     * A non-null value shows the update dialog. Dismissing it sets this back to null.
     */
    private var availableAppUpdate by mutableStateOf<AppUpdateInfo?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are read before setContent so the first composition already sees a request that
        // came with the launch intent.
        openStaffAttendanceRequest = shouldOpenStaffAttendance(intent)
        openPrayerAttendanceRequest = shouldOpenPrayerAttendance(intent)
        enableEdgeToEdge()
        TransactionSyncScheduler.schedulePeriodicSync(applicationContext)
        StaffAutoReminderWorker.setupPeriodic(applicationContext)
        StaffBreakNotificationWorker.setupPeriodic(applicationContext)
        appUpdateRepository = AppUpdateRepository(applicationContext)
        appSettingsStore = AppSettingsStore(applicationContext)
        checkForAppUpdate()
        setContent {
            // AppSettings() is used until the store emits. Collection pauses while the lifecycle
            // is below STARTED.
            val settings by appSettingsStore.settings.collectAsStateWithLifecycle(
                initialValue = AppSettings(),
            )
            val systemInDarkTheme = isSystemInDarkTheme()
            val darkTheme = when (settings.themeMode) {
                AppThemeMode.SYSTEM -> systemInDarkTheme
                AppThemeMode.LIGHT -> false
                AppThemeMode.DARK -> true
            }
            // Only fontScale is changed, so text grows while dp sizes stay fixed. For example, a
            // system scale of 1.2 and a multiplier of 1.5 give 1.8.
            val baseDensity = LocalDensity.current
            CompositionLocalProvider(
                LocalDensity provides Density(
                    density = baseDensity.density,
                    fontScale = baseDensity.fontScale * settings.fontScale.multiplier,
                ),
            ) {
                CybertrenTheme(darkTheme = darkTheme) {
                    FinanceApp(
                        openStaffAttendanceRequest = openStaffAttendanceRequest,
                        openPrayerAttendanceRequest = openPrayerAttendanceRequest,
                        onCheckForUpdates = { checkForAppUpdate(manual = true) },
                        onStaffAttendanceRequestHandled = { openStaffAttendanceRequest = false },
                        onPrayerAttendanceRequestHandled = { openPrayerAttendanceRequest = false },
                    )
                    availableAppUpdate?.let { update ->
                        AppUpdateDialog(
                            update = update,
                            onDismiss = { availableAppUpdate = null },
                            onDownload = { openAppUpdate(update) },
                        )
                    }
                }
            }
        }
    }

    /**
     * setIntent keeps the activity's intent current. The flags are only ever set to true here, so
     * a request still pending is not cancelled by an unrelated intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (shouldOpenStaffAttendance(intent)) {
            openStaffAttendanceRequest = true
        }
        if (shouldOpenPrayerAttendance(intent)) {
            openPrayerAttendanceRequest = true
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs only once onCreate has built the repository.
        if (::appUpdateRepository.isInitialized) {
            checkForAppUpdate()
        }
    }

    /**
     * Each result overwrites availableAppUpdate, so a null result also hides a dialog that is
     * showing. A manual check forces a refresh, and it alone reports being up to date with a
     * toast.
     */
    private fun checkForAppUpdate(manual: Boolean = false) {
        lifecycleScope.launch {
            availableAppUpdate = appUpdateRepository.getAvailableUpdate(
                currentVersionCode = 5,
                forceRefresh = manual,
            )
            if (manual && availableAppUpdate == null) {
                Toast.makeText(
                    this@MainActivity,
                    getString(R.string.app_update_already_latest),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    /**
     * runCatching turns a failed launch, such as when no app can view the link, into a toast
     * instead of a crash.
     */
    private fun openAppUpdate(update: AppUpdateInfo) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl))
        runCatching {
            startActivity(intent)
        }.onFailure {
            Toast.makeText(
                this,
                getString(R.string.app_update_open_failed),
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    /**
     * This returns true for either the matching action or a true boolean extra. A null intent
     * gives false, because both comparisons fail.
     */
    private fun shouldOpenStaffAttendance(intent: Intent?): Boolean {
        return intent?.action == ACTION_OPEN_STAFF_ATTENDANCE ||
            intent?.getBooleanExtra(EXTRA_OPEN_STAFF_ATTENDANCE, false) == true
    }

    private fun shouldOpenPrayerAttendance(intent: Intent?): Boolean {
        return intent?.action == ACTION_OPEN_PRAYER_ATTENDANCE ||
            intent?.getBooleanExtra(EXTRA_OPEN_PRAYER_ATTENDANCE, false) == true
    }

    /**
     * Senders can use either the action string or the boolean extra to ask for the matching
     * screen.
     */
    companion object {
        const val ACTION_OPEN_STAFF_ATTENDANCE = "com.quarario.app.action.OPEN_STAFF_ATTENDANCE"
        const val EXTRA_OPEN_STAFF_ATTENDANCE = "open_staff_attendance"
        const val ACTION_OPEN_PRAYER_ATTENDANCE = "com.quarario.app.action.OPEN_PRAYER_ATTENDANCE"
        const val EXTRA_OPEN_PRAYER_ATTENDANCE = "open_prayer_attendance"
    }
}
