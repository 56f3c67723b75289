/*
 * Empty zero-argument action; calling it has no effect and returns Unit.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction2 : () -> Unit { override fun invoke() {} }
