/*
 * Stores the new value as the text held in the given subject state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private fun OnSubjectChange(subject: MutableState<String>, value: String) {
    subject.value = value
}
