/*
 * Five-String no-op callback, private to this file, ignoring every argument it receives.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction8 : (String, String, String, String, String) -> Unit { override fun invoke(first: String, second: String, third: String, fourth: String, fifth: String) {} }
