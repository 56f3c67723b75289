/*
 * Function object that writes each string it receives straight into the sekolahAsal state holder.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SekolahAsalChangeHandler(private val sekolahAsal: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { sekolahAsal.value = it }
}
