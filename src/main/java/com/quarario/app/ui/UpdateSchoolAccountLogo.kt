/*
 * Turns a picked image Uri into a base64 logo for one school account and clears the processing
 * flag when it finishes.
 */
package com.quarario.app.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.SchoolAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Encodes the picked image off the main thread, then hands it to the callback or reports the failure.
internal suspend fun updateSchoolAccountLogo(
    context: Context,
    onUpdateSchoolAccountLogo: (String, String, String) -> Unit,
    account: SchoolAccount,
    uri: Uri,
    isProcessingLogo: MutableState<Boolean>
) {
    // Only the encoding runs on the IO dispatcher, so the callback, the Toast and the state write
    // below run back in the caller's context.
    val encoded = withContext(Dispatchers.IO) {
        encodeProfilePhotoToBase64(context = context, uri = uri, preserveTransparency = true)
    }
    // Null, empty or whitespace-only results all count as failure, so the callback never receives
    // a blank logo.
    if (!encoded.isNullOrBlank()) {
        onUpdateSchoolAccountLogo(account.schoolId, account.keyId, encoded)
    } else {
        Toast.makeText(context, context.getString(R.string.auth_photo_failed), Toast.LENGTH_LONG).show()
    }
    // Runs after either branch, so the flag is cleared whether the logo was sent or the failure
    // toast was shown.
    isProcessingLogo.value = false
}
