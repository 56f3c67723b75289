/*
 * Returns a row's studentId typed as Any, the type lazy-list item keys take.
 */
package com.quarario.app.ui

internal object StudentIdSelector : (KbmAttendanceItemUi) -> Any {
    override fun invoke(it: KbmAttendanceItemUi): Any = it.studentId
}
