package com.quarario.app.ui

import androidx.compose.runtime.MutableState

fun toggleCocardUser(
    selectedCocardUsernames: Set<String>,
    selectedCocardUsersRaw: MutableState<String>,
    checked: Boolean,
    username: String
) {
    val updated = selectedCocardUsernames.toMutableSet()
    // checked is the state before the tap, so a checked user is removed and an unchecked one
    // added.
    if (checked) updated.remove(username) else updated.add(username)
    // The selection is kept as one '|'-separated string of usernames.
    selectedCocardUsersRaw.value = updated.joinToString("|")
}
