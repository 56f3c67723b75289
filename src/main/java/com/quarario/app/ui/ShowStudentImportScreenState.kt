/*
 * Factory of observable Boolean state starting false; every call returns a distinct instance.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowStudentImportScreenState : () -> MutableState<Boolean> { override fun invoke(): MutableState<Boolean> = mutableStateOf(false) }
