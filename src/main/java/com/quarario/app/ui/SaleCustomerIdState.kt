package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the sale form's customer id state, initially empty.
internal val saleCustomerIdState: () -> MutableState<String> = { mutableStateOf("") }
