package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Both states are written together so username and name stay paired; whitespace-only usernames
 * also clear the name.
 */
internal fun TeachingScheduleFormDialogTeacherPicked(teacherUsername: MutableState<String>, teacherName: MutableState<String>): (String, String) -> Unit {
    return { username, name ->
        teacherUsername.value = username
        // Picking the empty username clears the teacher mapping
        teacherName.value = if (username.isBlank()) "" else name
    }
}
