/*
 * Each invoke returns a new MutableState of TabRefreshSource, starting at SERVER; callers get
 * independent holders.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabRefreshSourceState : () -> MutableState<TabRefreshSource> { override fun invoke(): MutableState<TabRefreshSource> = mutableStateOf(TabRefreshSource.SERVER) }
