/*
 * Function object that forwards each no-argument call straight to the supplied toggle callback.
 */
package com.quarario.app.ui

internal class PayrollRunSectionToggle(
    private val onToggle: () -> Unit
) : () -> Unit {
    override fun invoke() = onToggle()
}
