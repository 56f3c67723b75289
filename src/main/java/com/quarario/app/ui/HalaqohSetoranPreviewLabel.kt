/*
 * Holds one HalaqohMemberUi and, invoked as a composable, renders its studentName as a Text.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarario.app.data.HalaqohMemberUi

private class HalaqohSetoranPreviewLabel(private val member: HalaqohMemberUi) {
    @Composable
    operator fun RowScope.invoke() {
        Text(member.studentName)
    }
}
