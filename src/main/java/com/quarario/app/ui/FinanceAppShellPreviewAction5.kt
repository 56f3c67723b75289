/*
 * Five-String callback; invoke discards every argument and returns Unit immediately.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction5 : (String, String, String, String, String) -> Unit { override fun invoke(first: String, second: String, third: String, fourth: String, fifth: String) {} }
