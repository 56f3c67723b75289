package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the sale form's unit price state, initially empty.
internal val saleUnitPriceState: () -> MutableState<String> = { mutableStateOf("") }
