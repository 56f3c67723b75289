/*
 * Builds a reminder message for one user and date, reports that user's username through the
 * callback, and then shares the message as text with a subject naming that user.
 */
package com.quarario.app.ui

import android.content.Context
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord

internal class SendReminderAction(
    private val context: Context,
    private val todayDateKey: String,
    private val user: AppUserRecord,
    private val onReminderSent: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val message =
            buildReminderMessage(context, todayDateKey, user)
        onReminderSent(user.username)
        shareTextContent(
            context,
            context.getString(R.string.staff_reminder_title_text),
            context.getString(R.string.staff_reminder_subject, user.username),
            message
        )
    }
}
