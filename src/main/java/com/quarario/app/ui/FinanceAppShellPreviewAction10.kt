/*
 * A no-op callback accepting one String, which invoke ignores and discards.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction10 : (String) -> Unit { override fun invoke(it: String) {} }
