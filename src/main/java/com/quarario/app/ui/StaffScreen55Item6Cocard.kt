/*
 * A click action that only sets the given showCocardExport flag to true.
 */
package com.quarario.app.ui

internal class ShowCocardExportDialogAction(private val showCocardExport: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit { override fun invoke() { showCocardExport.value = true } }
