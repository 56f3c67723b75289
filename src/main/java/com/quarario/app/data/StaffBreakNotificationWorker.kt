/*
 * Posts break-time notifications for the signed-in staff member from a background WorkManager job.
 * Each doWork run checks notification permission and the push, attendance and quiet-hour settings.
 * It then resolves the school and user, decodes the stored break-schedule JSON and picks the first
 * entry for that username. Against the current minute of day, it posts a start alert once and
 * replaces it with an ongoing one on later runs inside the window. After the window it posts a
 * single end alert and clears the ongoing one, using SharedPreferences flags keyed by schedule id
 * and date to limit start and end alerts to one each per day.
 */
package com.quarario.app.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import org.json.JSONArray

class StaffBreakNotificationWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Each early Result.success() sits inside the inline runCatching lambda, so it returns from
     * doWork directly; only an exception thrown in the block reaches getOrElse and becomes
     * Result.failure().
     */
    override suspend fun doWork(): Result {
        return runCatching {
            if (!canPostNotification()) return Result.success()

            val settings = AppSettingsStore(applicationContext).settings.first()
            val notif = settings.notifications
            // Both the push switch and the attendance switch must be on; either one off ends the
            // run with success, so the periodic schedule keeps running.
            if (!notif.push || !notif.attendance) return Result.success()
            // Quiet hours skip every notification action in this run, including cancelling the
            // ongoing one, so those wait for a later run.
            if (notif.quietHoursEnabled && isQuietHour(notif.quietHoursStart, notif.quietHoursEnd)) {
                return Result.success()
            }

            ensureChannel()

            val schoolSync = SchoolAccountStore(applicationContext).getSchoolAccount()
            val schoolId = schoolSync.schoolId.trim()
            if (schoolId.isBlank()) return Result.success()

            val currentUser = AuthRepository(applicationContext).observeCurrentUser().first() ?: return Result.success()
            // Lowercased with Locale.ROOT so the match below ignores case regardless of device
            // locale, e.g. "Budi" matches "budi".
            val username = currentUser.username.trim().lowercase(Locale.ROOT)
            if (username.isBlank()) return Result.success()

            val homeContent = HomeContentStore(applicationContext).observeHomeContent(schoolId).first()
            // Only the first schedule whose username matches is used; later matching entries are
            // ignored.
            val todayAssignment = decodeBreakSchedules(homeContent.staffBreakSchedulesJson)
                .firstOrNull { assignment ->
                    assignment.username.trim().lowercase(Locale.ROOT) == username
                } ?: return Result.success()

            val nowTime = LocalDateTime.now()
            // Minute of day, e.g. 12:10 gives 730, compared directly with the parsed schedule
            // times.
            val nowMinutes = nowTime.hour * 60 + nowTime.minute
            val startMinutes = parseClockMinutes(todayAssignment.breakStartTime)
            val endMinutes = parseClockMinutes(todayAssignment.breakEndTime)
            val todayDate = LocalDate.now().toString()
            // Per-day flags so start and end notifications are only posted once each day
            val prefs = applicationContext.getSharedPreferences("staff_break_notification_state", Context.MODE_PRIVATE)

            // Half-open window: with start 12:00 (720) and end 12:30 (750), minute 720 counts and
            // 750 does not. A window whose end is not after its start, such as 23:30 to 00:30,
            // never counts as in-window here.
            val inBreakWindow = startMinutes <= nowMinutes && nowMinutes < endMinutes
            if (inBreakWindow) {
                val startKey = "${todayAssignment.id}|$todayDate|start"
                val startSent = prefs.getBoolean(startKey, false)
                if (!startSent) {
                    postStartNotification(todayAssignment, startMinutes)
                    // The flag is set only after the post returns, so an exception while posting
                    // leaves it unset and a later run tries again.
                    prefs.edit().putBoolean(startKey, true).apply()
                } else {
                    postOngoingNotification(todayAssignment, startMinutes, endMinutes)
                }
            }

            // Runs on any check after the end minute that day, even if no start alert was posted;
            // the end alert uses its own id, so it stays after the ongoing one is cancelled below.
            if (nowMinutes >= endMinutes) {
                val endKey = "${todayAssignment.id}|$todayDate|end"
                val endSent = prefs.getBoolean(endKey, false)
                if (!endSent) {
                    postEndNotification(todayAssignment, startMinutes, endMinutes)
                    prefs.edit().putBoolean(endKey, true).apply()
                }
                NotificationManagerCompat.from(applicationContext).cancel(ongoingNotificationId(todayAssignment))
            }

            Result.success()
        }.getOrElse {
            Result.failure()
        }
    }

    /**
     * setWhen with the break start makes the chronometer count from the scheduled start rather
     * than from posting time. The start and ongoing posts share one id, so later runs replace this
     * alert in place.
     */
    private fun postStartNotification(assignment: StaffBreakSchedule, startMinutes: Int) {
        val title = "Waktu istirahat dimulai"
        val body = "${assignment.staffName} • ${assignment.breakStartTime} - ${assignment.breakEndTime}"
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText("$body\nTimer istirahat berjalan."))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setUsesChronometer(true)
            .setWhen(systemTimeForTodayMinute(startMinutes))
            .setOnlyAlertOnce(true)
            .build()
        NotificationManagerCompat.from(applicationContext).notify(ongoingNotificationId(assignment), notification)
    }

    /**
     * The remaining minutes reflect this run and stay fixed until the next run re-posts;
     * coerceAtLeast keeps the figure from going negative.
     */
    private fun postOngoingNotification(assignment: StaffBreakSchedule, startMinutes: Int, endMinutes: Int) {
        val now = LocalDateTime.now()
        val nowMinutes = now.hour * 60 + now.minute
        val remaining = (endMinutes - nowMinutes).coerceAtLeast(0)
        val body = "${assignment.staffName} • sisa $remaining menit"
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Sedang jam istirahat")
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setUsesChronometer(true)
            .setWhen(systemTimeForTodayMinute(startMinutes))
            .setOnlyAlertOnce(true)
            .build()
        NotificationManagerCompat.from(applicationContext).notify(ongoingNotificationId(assignment), notification)
    }

    private fun postEndNotification(assignment: StaffBreakSchedule, startMinutes: Int, endMinutes: Int) {
        // Scheduled length, e.g. 12:00 to 12:30 gives 30; an end before the start reports 0.
        val duration = (endMinutes - startMinutes).coerceAtLeast(0)
        val body = "${assignment.staffName} • durasi istirahat $duration menit selesai."
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Waktu istirahat selesai")
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(applicationContext).notify(finishedNotificationId(assignment), notification)
    }

    /**
     * The two offsets give the ongoing and finished notifications of one schedule different ids,
     * so notify and cancel reach the right one.
     */
    private fun ongoingNotificationId(assignment: StaffBreakSchedule): Int = assignment.id.hashCode() + 820_000

    private fun finishedNotificationId(assignment: StaffBreakSchedule): Int = assignment.id.hashCode() + 830_000

    /**
     * Lenient "HH:mm" parse: "13:45" gives 825, "25:70" is clamped to 23:59 (1439), and a missing
     * or non-numeric part counts as 0, so "abc" gives midnight.
     */
    private fun parseClockMinutes(raw: String): Int {
        val parts = raw.trim().split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 0
        val minute = parts.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 0
        return hour * 60 + minute
    }

    /**
     * Equal start and end mean quiet all day. When start is after end the range wraps midnight:
     * with 22:00 to 06:00, 23:30 and 05:00 are quiet and 12:00 is not.
     */
    private fun isQuietHour(startRaw: String, endRaw: String): Boolean {
        val start = parseClockMinutes(startRaw)
        val end = parseClockMinutes(endRaw)
        val now = LocalDateTime.now()
        val current = now.hour * 60 + now.minute
        return when {
            start == end -> true
            start < end -> current in start until end
            else -> current >= start || current < end
        }
    }

    /**
     * Gives epoch milliseconds for today's date at the given minute in the device time zone, e.g.
     * 825 gives 13:45:00.000 today.
     */
    private fun systemTimeForTodayMinute(minuteOfDay: Int): Long {
        val now = LocalDateTime.now()
        val hour = (minuteOfDay / 60).coerceIn(0, 23)
        val minute = (minuteOfDay % 60).coerceIn(0, 59)
        return now
            .withHour(hour)
            .withMinute(minute)
            .withSecond(0)
            .withNano(0)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /**
     * Below Android 13 posting needs no runtime permission, so only API 33 and up check
     * POST_NOTIFICATIONS.
     */
    private fun canPostNotification(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Channels exist only from Android 8. Creating the same id again on each run is allowed, and
     * the channel must exist before anything is posted on it.
     */
    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Jadwal Istirahat",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifikasi mulai dan selesai jam istirahat harian staf."
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Any JSON error yields an empty list, not the entries parsed so far.
     */
    private fun decodeBreakSchedules(raw: String): List<StaffBreakSchedule> {
        if (raw.isBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (i in 0 until array.length()) {
                    // Non-object entries are skipped; optString returns an empty string for a
                    // missing key, which the blank check below rejects.
                    val item = array.optJSONObject(i) ?: continue
                    val id = item.optString("id").trim()
                    val staffName = item.optString("staffName").trim()
                    val username = item.optString("username").trim()
                    val breakStartTime = item.optString("breakStartTime").trim()
                    val breakEndTime = item.optString("breakEndTime").trim()
                    val note = item.optString("note").trim()
                    val createdAtMs = item.optLong("createdAtMs", 0L)
                    // The id, username and both times are required, and staffName falls back to
                    // username when blank.
                    if (id.isBlank() || username.isBlank() || breakStartTime.isBlank() || breakEndTime.isBlank()) continue
                    add(
                        StaffBreakSchedule(
                            id = id,
                            staffName = staffName.ifBlank { username },
                            username = username,
                            breakStartTime = breakStartTime,
                            breakEndTime = breakEndTime,
                            note = note,
                            createdAtMs = createdAtMs,
                        )
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    companion object {
        /**
         * All three notification kinds post on this one channel.
         */
        private const val CHANNEL_ID = "staff_break_schedule_channel"
        private const val UNIQUE_ONE_TIME_WORK_NAME = "staff_break_notification_one_time_work"
        const val UNIQUE_PERIODIC_WORK_NAME = "staff_break_notification_periodic_work"

        /**
         * Fifteen minutes is the shortest interval WorkManager allows for periodic work. KEEP
         * leaves an already enqueued job with this name untouched, so repeated calls do not reset
         * its timing.
         */
        fun setupPeriodic(context: Context) {
            val request = PeriodicWorkRequest.Builder(StaffBreakNotificationWorker::class.java, 15L, TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        /**
         * REPLACE cancels any pending or running one-time run under this name and enqueues this
         * request in its place.
         */
        fun enqueueOneTime(context: Context) {
            val request = OneTimeWorkRequest.Builder(StaffBreakNotificationWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15L, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_ONE_TIME_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
