/*
 * Semantics block that labels an element for accessibility services with the localized settings
 * page title. The title is read from resources on each invocation.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.quarario.app.R

internal class SettingsContentDescription(
    val context: Context,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = context.getString(R.string.settings_page_title)
    }
}
