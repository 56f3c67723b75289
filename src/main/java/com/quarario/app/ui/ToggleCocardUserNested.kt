/*
 * Passes straight through to toggleCocardUser. That function removes the username when checked is
 * true and adds it otherwise.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

fun toggleCocardUserNested(
    selectedCocardUsernames: Set<String>,
    selectedCocardUsersRaw: MutableState<String>,
    checked: Boolean,
    username: String
) {
    toggleCocardUser(selectedCocardUsernames, selectedCocardUsersRaw, checked, username)
}
