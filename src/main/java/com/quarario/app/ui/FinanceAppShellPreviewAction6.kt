/*
 * Six-String callback whose invoke body is empty, so calling it has no effect.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction6 : (String, String, String, String, String, String) -> Unit { override fun invoke(first: String, second: String, third: String, fourth: String, fifth: String, sixth: String) {} }
