/*
 * Outcome of a sync, as a success flag with an optional message.
 */
package com.quarario.app.data

data class SyncResult(val success: Boolean, val message: String? = null)
