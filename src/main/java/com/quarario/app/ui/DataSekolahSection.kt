/*
 * Renders the school-data fields as one lazy-list item, passing its three shared string states
 * through to the field content.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DataSekolahSection(
    private val rombelDelegate: MutableState<String>,
    private val noKKDelegate: MutableState<String>,
    private val sekolahAsalDelegate: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Builds a fresh StudentFieldsContent on each composition and invokes it at once; it holds
        // no state, so edits persist only in the passed states.
        SectionCard("Data Sekolah") { StudentFieldsContent(rombelDelegate, noKKDelegate, sekolahAsalDelegate)() }
    }
}
