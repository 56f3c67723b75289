/*
 * Stores the new value as the text held in the given class-name state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private fun OnClassNameChange(className: MutableState<String>, value: String) {
    className.value = value
}
