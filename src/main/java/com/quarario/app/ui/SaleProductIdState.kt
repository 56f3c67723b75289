package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the sale form's product id state, initially empty.
internal val saleProductIdState: () -> MutableState<String> = { mutableStateOf("") }
