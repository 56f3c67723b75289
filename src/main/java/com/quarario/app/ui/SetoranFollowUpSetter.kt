/*
 * Copies each edit straight into setoranFollowUp, keeping every character, spaces included.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranFollowUpSetter(
    private val setoranFollowUp: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranFollowUp.value = input
    }
}
