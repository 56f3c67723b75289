/*
 * Shows the domain sync mode label from string resources and puts a check mark before it when the
 * custom domain flag is true. The auto mode text uses the inverse test, so when both are given the
 * same state exactly one label carries the mark.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quarario.app.R

internal class SchoolAccountDialogDomainModeText(
    private val context: Context,
    private val useCustomDomainBackendState: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val domainLabel = context.getString(R.string.school_sync_mode_domain)
        Text(
            text = if (useCustomDomainBackendState.read()) {
                "✓ $domainLabel"
            } else {
                domainLabel
            }
        )
    }
}
