/*
 * Draws the body of the help section as a column of five action rows: check for updates, FAQ,
 * contact, privacy policy and app version. The update row calls the callback it was given
 * directly. The FAQ, contact and privacy rows each get a small action object that writes a dialog
 * name into the shared dialog state, so the screen holding that state decides which dialog to
 * show. Those action objects are kept in the composer's remembered slots and rebuilt only when a
 * different state holder arrives. The version row is plain information with a shared handler that
 * does nothing.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Help
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class SettingsScreenHelpSection(
    private val onCheckAppUpdate: () -> Unit,
    private val dialogDelegate: MutableState<String?>
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(
        settingsSection: ColumnScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$changed` = `$changed`
        // Nothing changed and the composer allows skipping: reuse the previous output
        if ((`$changed` and 81) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    279700298,
                    `$changed`,
                    -1,
                    "com.quarario.app.ui.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:240)"
                )
            }
            // The update callback is used as is, so no remembered slot is needed; a new callback
            // instance simply reaches the row on the next composition.
            SettingsAction(
                title = stringResource(R.string.settings_check_update),
                icon = Icons.Rounded.SystemUpdate,
                onClick = this.onCheckAppUpdate,
                `$composer` = `$composer`,
                `$changed` = 0
            )
            val icon = Icons.AutoMirrored.Rounded.Help
            // Click handlers are remembered until the dialog state changes
            `$composer`.startReplaceableGroup(731786683)
            // changed() looks at the state holder object, not at the string inside it. Opening or
            // closing a dialog therefore does not rebuild this handler; only a different
            // MutableState instance does.
            val invalid = `$composer`.changed(this.dialogDelegate)
            var remembered = `$composer`.rememberedValue()
            // Composer.Empty marks a slot with nothing stored yet, so the first composition always
            // creates the handler and later ones reuse it unless the state holder changed.
            if (invalid || remembered === Composer.Empty) {
                remembered = SettingsScreenFaqAction(this.dialogDelegate)
                `$composer`.updateRememberedValue(remembered)
            }
            // The remembered slot is untyped, so the value is cast back to a function; only the
            // action object stored just above can be in this group's slot.
            var onClick = remembered as () -> Unit
            `$composer`.endReplaceableGroup()
            SettingsAction(
                title = "FAQ",
                icon = icon,
                onClick = onClick,
                `$composer` = `$composer`,
                `$changed` = 6
            )
            val icon2 = Icons.Rounded.Info
            // Each row remembers its handler inside its own group with its own key, so the three
            // handlers sit in separate slots and are rebuilt independently.
            `$composer`.startReplaceableGroup(731789599)
            val invalid2 = `$composer`.changed(this.dialogDelegate)
            remembered = `$composer`.rememberedValue()
            if (invalid2 || remembered === Composer.Empty) {
                // Tapping this row sets the dialog state to "contact".
                remembered = SettingsScreenContactAction(this.dialogDelegate)
                `$composer`.updateRememberedValue(remembered)
            }
            onClick = remembered as () -> Unit
            `$composer`.endReplaceableGroup()
            SettingsAction(
                title = "Kontak admin",
                icon = icon2,
                onClick = onClick,
                `$composer` = `$composer`,
                `$changed` = 6
            )
            val icon3 = Icons.Rounded.PrivacyTip
            `$composer`.startReplaceableGroup(731792991)
            val invalid3 = `$composer`.changed(this.dialogDelegate)
            remembered = `$composer`.rememberedValue()
            if (invalid3 || remembered === Composer.Empty) {
                // Tapping this row sets the dialog state to "privacy".
                remembered = SettingsScreenPrivacyAction(this.dialogDelegate)
                `$composer`.updateRememberedValue(remembered)
            }
            onClick = remembered as () -> Unit
            `$composer`.endReplaceableGroup()
            SettingsAction(
                title = "Kebijakan privasi",
                icon = icon3,
                onClick = onClick,
                `$composer` = `$composer`,
                `$changed` = 6
            )
            // The version text is hard-coded here, and the shared no-op object needs no
            // remembering, so tapping this row does nothing.
            SettingsAction(
                title = "Versi aplikasi 1.0.4 (5)",
                icon = Icons.Rounded.Info,
                onClick = SettingsScreenNoOpAction,
                `$composer` = `$composer`,
                `$changed` = 384
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
