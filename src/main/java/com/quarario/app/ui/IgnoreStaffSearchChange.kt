/*
 * Discards every staff search text change; the object holds no state.
 */
package com.quarario.app.ui

internal object IgnoreStaffSearchChange : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
