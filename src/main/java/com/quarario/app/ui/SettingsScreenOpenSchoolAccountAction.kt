/*
 * Click handler that calls the school-account callback with null rather than with any
 * SchoolAccount.
 */
package com.quarario.app.ui

import com.quarario.app.data.SchoolAccount

internal class SettingsScreenOpenSchoolAccountAction(
    private val onOpenSchoolAccount: (SchoolAccount?) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenSchoolAccount(null as SchoolAccount?)
    }
}
