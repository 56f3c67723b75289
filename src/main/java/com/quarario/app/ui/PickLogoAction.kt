/*
 * Starts a logo pick for one account by clearing the menu token, recording the account in the
 * pending-logo state and then launching the picker.
 */
package com.quarario.app.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class PickLogoAction(
    private val account: SchoolAccount,
    private val pickLogoLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val expandedMenuToken: MutableState<String>,
    private val pendingLogoAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        expandedMenuToken.value = ""
        pendingLogoAccount.value = account
        // The pending account is set before launching because the picker's result is only a Uri
        // and does not say which account it is for.
        pickLogoLauncher.launch("image/*")
    }
}
