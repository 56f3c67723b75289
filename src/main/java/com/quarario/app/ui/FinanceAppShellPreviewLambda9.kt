package com.quarario.app.ui

// No-op handler used by the shell preview.
internal object FinanceAppShellPreviewLambda9 : (String, String, String, String, String, String) -> Unit {
    /**
     * Ignores all six arguments, so preview actions change nothing.
     */
    override fun invoke(
        p1: String,
        p2: String,
        p3: String,
        p4: String,
        p5: String,
        p6: String,
    ) = Unit
}
