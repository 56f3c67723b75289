/*
 * Click action that hands its stored year key to the callback on each invoke.
 */
package com.quarario.app.ui

internal class SelectYearKeyAction(
    private val onSelectYearKey: (String) -> Unit,
    private val yearKey: String
) : () -> Unit {
    override fun invoke() {
        onSelectYearKey(yearKey)
    }
}
