/*
 * Renders the organization and sync entry of a lazy settings list as a section titled "Organisasi
 * & sinkronisasi". Every constructor value is copied unchanged into a
 * SettingsScreenOrganizationSection, which draws the section body. This class only adds the
 * section wrapper and the trace events. To show more in the body, a field has to be added both
 * here and in the section class and passed through in this call.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.quarario.app.data.SchoolAccount
import com.quarario.app.data.SchoolSyncBackendMode

/**
 * dialogDelegate is typed here as state holding a non-null String, while the dialog action classes
 * take nullable state; the section body casts it when it builds the refresh handler.
 */
internal class SettingsScreenOrganizationItem(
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
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        thisItem: LazyItemScope,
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
                    772396623,
                    `$changed`,
                    -1,
                    "com.quarario.app.ui.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:249)"
                )
            }
            // These arguments are positional and must follow SettingsSection's parameter order:
            // title, body, composer, then the change flags.
            SettingsSection(
                "Organisasi & sinkronisasi",
                composableLambda(
                    `$composer`,
                    -511978903,
                    true,
                    SettingsScreenOrganizationSection(
                        activeSchoolName = this.activeSchoolName,
                        activeSchoolNpsn = this.activeSchoolNpsn,
                        activeSchoolAddress = this.activeSchoolAddress,
                        activeSchoolPhone = this.activeSchoolPhone,
                        activeSchoolEmail = this.activeSchoolEmail,
                        activeSchoolPrincipalName = this.activeSchoolPrincipalName,
                        syncBackendMode = this.syncBackendMode,
                        syncDomainApiUrl = this.syncDomainApiUrl,
                        syncGscriptApiUrl = this.syncGscriptApiUrl,
                        currentRefreshSource = this.currentRefreshSource,
                        dialogDelegate = this.dialogDelegate,
                        canOpenSchoolAccountMenu = this.canOpenSchoolAccountMenu,
                        onOpenSchoolAccount = this.onOpenSchoolAccount,
                        canManageUserAccess = this.canManageUserAccess,
                        orgNoun = this.orgNoun,
                        onEditSchoolProfile = this.onEditSchoolProfile,
                        onOpenUserAccess = this.onOpenUserAccess,
                        unknown = this.unknown
                    )
                ),
                `$composer`,
                54
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
