/*
 * Accepts a string and ignores it, for callers that need a handler doing nothing.
 */
package com.quarario.app.ui

internal object NoOpStringHandler : (String) -> Unit {
  override fun invoke(it: String) {
  }
}
