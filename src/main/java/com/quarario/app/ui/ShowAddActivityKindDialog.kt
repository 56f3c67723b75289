/*
 * Acts as a factory producing an observable Compose Boolean state that starts at false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * ── Activity kind: add dialog ──────────────────────────────────────────────
 */
object ShowAddActivityKindDialog : () -> MutableState<Boolean> {
    /**
     * Calls share nothing, so keep the returned instance.
     */
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
