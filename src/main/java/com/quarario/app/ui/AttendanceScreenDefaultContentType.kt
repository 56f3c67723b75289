package com.quarario.app.ui

// Default content type for lazy list items: none.
class AttendanceScreenDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so no item gets a content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
