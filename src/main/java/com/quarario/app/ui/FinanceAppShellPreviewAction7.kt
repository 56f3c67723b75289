/*
 * Single-String callback that does nothing with its argument when invoked.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction7 : (String) -> Unit { override fun invoke(it: String) {} }
