/*
 * Supplies the save button's caption, chosen by an edit-mode flag fixed at construction.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SaveButtonLabel(
    private val isEditMode: Boolean,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // Changing mode needs a new instance, since the flag cannot change.
        Text(if (isEditMode) "Simpan Perubahan" else "Simpan Siswa")
    }
}
