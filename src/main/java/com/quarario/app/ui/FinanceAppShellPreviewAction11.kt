/*
 * Zero-argument callback whose invoke does nothing; private, so visible only here.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction11 : () -> Unit { override fun invoke() {} }
