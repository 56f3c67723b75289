/*
 * Draws the body of the organization and sync section as read-only profile lines, sync status
 * lines, and action rows that depend on two permission flags. Profile text comes from constructor
 * values, with blanks replaced by the unknown label. The two sync URLs are shown only as active or
 * inactive, not as their contents. The refresh and school-login handlers are kept in the
 * composer's remembered slots and rebuilt only when the object they capture changes. The
 * profile-edit and user-access rows pass their callbacks straight through.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.School
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.quarario.app.R
import com.quarario.app.data.SchoolAccount
import com.quarario.app.data.SchoolSyncBackendMode

internal class SettingsScreenOrganizationSection(
    private val activeSchoolName: String,
    private val activeSchoolNpsn: String,
    private val activeSchoolAddress: String,
    private val activeSchoolPhone: String,
    private val activeSchoolEmail: String,
    private val activeSchoolPrincipalName: String,
    private val syncBackendMode: SchoolSyncBackendMode,
    private val syncDomainApiUrl: String,
    private val syncGscriptApiUrl: String,
    private val currentRefreshSource: TabRefreshSource,
    private val dialogDelegate: MutableState<String>,
    private val canOpenSchoolAccountMenu: Boolean,
    private val onOpenSchoolAccount: (SchoolAccount?) -> Unit,
    private val canManageUserAccess: Boolean,
    private val orgNoun: String,
    private val onEditSchoolProfile: () -> Unit,
    private val onOpenUserAccess: () -> Unit,
    private val unknown: String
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
                    -511978903,
                    `$changed`,
                    -1,
                    "com.quarario.app.ui.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:250)"
                )
            }
            // Blank profile fields fall back to the "unknown" label
            SettingsLine("Organisasi aktif", activeSchoolName.ifBlank { this.unknown }, `$composer`, 6)
            SettingsLine("NPSN", activeSchoolNpsn.ifBlank { this.unknown }, `$composer`, 6)
            SettingsLine("Alamat", activeSchoolAddress.ifBlank { this.unknown }, `$composer`, 6)
            SettingsLine("Telepon", activeSchoolPhone.ifBlank { this.unknown }, `$composer`, 6)
            SettingsLine("Email", activeSchoolEmail.ifBlank { this.unknown }, `$composer`, 6)
            SettingsLine("Penanggung jawab", activeSchoolPrincipalName.ifBlank { this.unknown }, `$composer`, 6)
            // Shows the enum constant's declared name as is, not a translated label.
            SettingsLine("Backend", this.syncBackendMode.name, `$composer`, 6)
            val domainApiUrl = this.syncDomainApiUrl
            // A URL counts as active when it has at least one non-whitespace character. An empty
            // or spaces-only value shows "Tidak aktif".
            SettingsLine("Domain", if (!domainApiUrl.isBlank()) "Aktif" else "Tidak aktif", `$composer`, 6)
            val gscriptApiUrl = this.syncGscriptApiUrl
            SettingsLine("Cadangan", if (!gscriptApiUrl.isBlank()) "Aktif" else "Tidak aktif", `$composer`, 6)
            // Only LOCAL shows "Lokal"; every other TabRefreshSource value shows "Server".
            val refreshTitle = "Mode refresh: " + (if (currentRefreshSource == TabRefreshSource.LOCAL) "Lokal" else "Server")
            val icon = Icons.Rounded.Refresh
            // Click handlers are remembered until their captured state changes
            `$composer`.startReplaceableGroup(731834335)
            val invalid = `$composer`.changed(this.dialogDelegate)
            var remembered = `$composer`.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // The cast lets the shared refresh action take this non-null state. The action
                // only ever writes "refresh" into it, so no null is stored.
                remembered = SettingsScreenRefreshAction(this.dialogDelegate as MutableState<String?>)
                `$composer`.updateRememberedValue(remembered)
            }
            `$composer`.endReplaceableGroup()
            SettingsAction(refreshTitle, icon, remembered as () -> Unit, `$composer`, 0)
            // This outer group wraps the conditional login row, so the row's remembered handler
            // keeps a stable slot whether the row is shown or not.
            `$composer`.startReplaceableGroup(731836563)
            if (this.canOpenSchoolAccountMenu) {
                val schoolIcon = Icons.Rounded.School
                `$composer`.startReplaceableGroup(731840198)
                // The key is the callback object itself: passing a new callback instance rebuilds
                // the handler, while the same one keeps the stored handler.
                val invalid2 = `$composer`.changed(this.onOpenSchoolAccount)
                var remembered2 = `$composer`.rememberedValue()
                if (invalid2 || remembered2 === Composer.Empty) {
                    // The handler opens the account flow with null, not with the active school's
                    // data.
                    remembered2 = SettingsScreenOpenSchoolAccountAction(this.onOpenSchoolAccount)
                    `$composer`.updateRememberedValue(remembered2)
                }
                `$composer`.endReplaceableGroup()
                SettingsAction("Login akun organisasi", schoolIcon, remembered2 as () -> Unit, `$composer`, 6)
            }
            `$composer`.endReplaceableGroup()
            // Both rows appear together or not at all. Their callbacks are used as given, so
            // nothing is remembered for them.
            if (this.canManageUserAccess) {
                SettingsAction(
                    "Edit profil ${this.orgNoun}",
                    Icons.Rounded.School,
                    onEditSchoolProfile,
                    `$composer`,
                    0
                )
                SettingsAction(
                    stringResource(R.string.user_access_menu_desc),
                    Icons.Rounded.ManageAccounts,
                    onOpenUserAccess,
                    `$composer`,
                    0
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
