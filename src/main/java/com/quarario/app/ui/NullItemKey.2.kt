package com.quarario.app.ui

// Content type used for list items: every item gets the same (null) type.
internal object NullItemKey : (Any?) -> Any? {
  /**
   * The item is ignored, so every row shares one content type and row compositions can be reused
   * across positions.
   */
  override fun invoke(item: Any?): Any? {
    return null
  }
}
