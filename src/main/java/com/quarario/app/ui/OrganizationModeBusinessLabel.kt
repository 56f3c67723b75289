/*
 * Shows the business organization-mode label, reading the same mode state that SetBusinessMode
 * writes.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class OrganizationModeBusinessLabel(private val organizationModeRaw: MutableState<String>) {
    @Composable
    operator fun invoke() {
        val label = stringResource(R.string.organization_mode_business)
        // Only the exact, case-sensitive string BUSINESS adds the check mark; EDUCATION or any
        // other value shows the bare label.
        Text(text = if (organizationModeRaw.value == "BUSINESS") "✓ $label" else label)
    }
}
