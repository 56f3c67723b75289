/*
 * A no-op callback taking no arguments; its invoke body is empty.
 */
package com.quarario.app.ui

private object FinanceAppShellPreviewAction1 : () -> Unit { override fun invoke() {} }
