/*
 * Chooses the text for the button that opens or closes the data karyawan section. It reads the
 * shared dataKaryawanExpanded state on each recomposition, so the label follows the current flag.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class DataKaryawanToggleLabel(
    private val dataKaryawanExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
Text(
            text = stringResource(
                if (readDataKaryawanExpanded(dataKaryawanExpanded)) R.string.salary_toggle_close
                else R.string.salary_toggle_open,
            ),
        )
    }
}
