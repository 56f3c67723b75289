/*
 * Zero-argument function object whose invoke returns Unit without any side effect.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction3 : () -> Unit { override fun invoke() {} }
