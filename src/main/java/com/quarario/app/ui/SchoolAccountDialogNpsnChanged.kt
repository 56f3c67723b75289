package com.quarario.app.ui

/**
 * Each keystroke also passes null to errorMessage, which clears the previous submit error.
 */
private class SchoolAccountDialogNpsnChanged(
    private val npsn: androidx.compose.runtime.MutableState<String>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        npsn.schoolAccountDialogLambda12(value)
        errorMessage.schoolAccountDialogLambda53(null)
    }
}
