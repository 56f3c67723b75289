/*
 * Renders a role's label as a Text that fills the full width of its row. The label is looked up
 * from role.labelResId through stringResource. invoke takes a RowScope so that it fits a row
 * content slot.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.quarario.app.data.AppUserRole

internal class RoleLabelText(private val role: AppUserRole) {
    @Composable
    operator fun invoke(scope: RowScope) = Text(
        text = stringResource(role.labelResId),
        modifier = Modifier.fillMaxWidth()
    )
}
