package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the sale form's quantity state, starting at "1".
internal val saleQtyState: () -> MutableState<String> = { mutableStateOf("1") }
