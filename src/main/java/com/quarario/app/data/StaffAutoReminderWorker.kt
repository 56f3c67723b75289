/*
 * Background job that finds staff at the stored school who have not checked in today and logs an
 * automatic attendance reminder for each. doWork reads the school account, that school's users and
 * the teacher attendance records, each taken once as a snapshot. It collects the normalized
 * usernames that checked in today and keeps users outside the excluded roles who are not in that
 * set. Each of those users must pass a daily cap and a 90-minute cooldown before a SENT log row is
 * inserted. The companion schedules the job hourly or as a single run, and both need a network
 * connection.
 */
package com.quarario.app.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

class StaffAutoReminderWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            val repository = FinanceRepository(applicationContext)
            val authRepository = AuthRepository(applicationContext)
            val schoolAccount = SchoolAccountStore(applicationContext).getSchoolAccount()
            // With no school configured the run ends as a success, so WorkManager does not retry
            // it.
            val schoolId = schoolAccount.schoolId.trim().ifBlank { return Result.success() }
            // LocalDate.toString gives the ISO yyyy-MM-dd form in the device zone. The same key is
            // matched against attendanceDate and used as dateKey for the reminder logs.
            val today = LocalDate.now().toString()
            val allUsers = authRepository.observeUsersBySchoolId(schoolId).first()
            val attendance = repository.observeTeacherAttendance("", schoolId, true).first()
            // Usernames are trimmed and lowercased so that " Budi" on an attendance row matches
            // "budi" on the user record. Blank names are dropped.
            val checkedIn = attendance
                .asSequence()
                .filter {
                    it.attendanceDate == today &&
                        it.attendanceType == TeacherAttendanceType.CHECK_IN
                }
                .map { it.teacherUsername.trim().lowercase() }
                .filter { it.isNotBlank() }
                .toSet()

            // Users with these roles never get a reminder. Every other role counts as staff here.
            val excludedRoles = setOf(
                AppUserRole.WALI_SISWA,
                AppUserRole.ALUMNI,
                AppUserRole.SISWA,
                AppUserRole.PENGUNJUNG
            )
            val targets = allUsers
                .asSequence()
                .filter { it.role !in excludedRoles && it.username.isNotBlank() }
                .filter { it.username.trim().lowercase() !in checkedIn }
                .toList()

            // One timestamp for the whole run, so the cooldown check and the logged sentAtMs
            // agree for every user.
            val now = System.currentTimeMillis()
            // With the hourly schedule, a reminder at 08:00 skips the 09:00 run (60 < 90 minutes)
            // and allows the 10:00 run (120 minutes).
            val cooldownMs = TimeUnit.MINUTES.toMillis(90)

            targets.forEach { user ->
                val username = user.username.trim()
                val totalReminderToday = repository.countStaffReminderByUserDateMethod(
                    schoolId = schoolId,
                    dateKey = today,
                    username = username,
                    method = "AUTO"
                )
                // At most three automatic reminders per user per day
                if (totalReminderToday >= 3) return@forEach

                val lastAuto = repository.getLatestStaffReminderSentAt(
                    schoolId = schoolId,
                    dateKey = today,
                    username = username,
                    method = "AUTO"
                ) ?: 0L
                // A value of 0 means no AUTO reminder today, so the cooldown does not apply.
                if (lastAuto > 0L && now - lastAuto < cooldownMs) return@forEach

                // Writing this row is the run's only effect. The count and latest-time queries
                // above read these rows, so each insert moves the user toward the cap and restarts
                // the cooldown.
                repository.insertStaffReminderLog(
                    schoolId = schoolId,
                    dateKey = today,
                    username = username,
                    fullName = user.fullName.ifBlank { username },
                    role = user.role.name,
                    method = "AUTO",
                    status = "SENT",
                    sentAtMs = now,
                    messagePreview = "AUTO reminder absensi untuk ${user.fullName.ifBlank { username }} (@$username)"
                )
            }
            Result.success()
        } catch (error: Throwable) {
            // An IOException asks for a retry under the backoff policy. Any other error fails this
            // run.
            if (error is IOException) Result.retry() else Result.failure()
        }
    }

    companion object {
        const val UNIQUE_PERIODIC_WORK_NAME = "staff_auto_reminder_periodic_work"
        private const val UNIQUE_ONE_TIME_WORK_NAME = "staff_auto_reminder_one_time_work"

        fun setupPeriodic(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val periodicRequest = PeriodicWorkRequestBuilder<StaffAutoReminderWorker>(
                repeatInterval = 60,
                repeatIntervalTimeUnit = TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // KEEP leaves an existing schedule in place, so repeated calls do not reset the hourly
            // timing.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                periodicRequest
            )
        }

        fun enqueueOneTime(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequestBuilder<StaffAutoReminderWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
                .build()
            // REPLACE cancels a pending single run under this name and queues the new one instead.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_ONE_TIME_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
