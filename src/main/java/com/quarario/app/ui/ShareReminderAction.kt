/*
 * Zero-argument callback that shares a staff reminder for one user. Each invocation resolves the
 * localized title, formats the subject with the username and builds the body from todayDateKey,
 * then hands all three to shareTextContent.
 */
package com.quarario.app.ui

import android.content.Context

import com.quarario.app.R
import com.quarario.app.data.AppUserRecord

import kotlin.jvm.internal.Lambda

internal class ShareReminderAction(
    private val context: Context,
    private val todayDateKey: String,
    private val user: AppUserRecord
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        shareTextContent(
            context = context,
            title = context.getString(R.string.staff_reminder_title),
            subject = context.getString(R.string.staff_reminder_subject, user.username),
            body = buildReminderMessage(context, todayDateKey, user)
        )
    }
}
