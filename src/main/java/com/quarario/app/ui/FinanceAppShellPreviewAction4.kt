/*
 * Four-String callback that ignores all four arguments and performs no work.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction4 : (String, String, String, String) -> Unit { override fun invoke(first: String, second: String, third: String, fourth: String) {} }
