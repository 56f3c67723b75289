/*
 * Action that calls onOpenSchoolAccountDialog with null instead of an existing SchoolAccount.
 */
package com.quarario.app.ui

import com.quarario.app.data.SchoolAccount

internal class SchoolAccountSwitcherOpenDialogAction(
    private val onOpenSchoolAccountDialog: (SchoolAccount?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpenSchoolAccountDialog(null)
    }
}
