/*
 * Click action that passes its stored month key to the selection callback when invoked.
 */
package com.quarario.app.ui

internal class SelectMonthKeyAction(
    private val onSelectMonthKey: (String) -> Unit,
    private val monthKey: String
) : () -> Unit {
    override fun invoke() {
        onSelectMonthKey(monthKey)
    }
}
