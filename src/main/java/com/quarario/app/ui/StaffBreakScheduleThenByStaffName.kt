/*
 * Adds a staff-name tie-break after another break-schedule comparator, which always decides first.
 */
package com.quarario.app.ui

import java.util.Locale
import kotlin.comparisons.compareValues

class StaffBreakScheduleThenByStaffName<T>(private val thenBy: Comparator<com.quarario.app.data.StaffBreakSchedule>) : Comparator<com.quarario.app.data.StaffBreakSchedule> {
    override fun compare(a: com.quarario.app.data.StaffBreakSchedule, b: com.quarario.app.data.StaffBreakSchedule): Int {
        val previousCompare = thenBy.compare(a, b)
        // Lowercasing with Locale.ROOT keeps order independent of device locale; on a tie, "alice"
        // sorts before "Bob", though a case-sensitive compare would put "Bob" first.
        return if (previousCompare != 0) previousCompare else compareValues(a.staffName.lowercase(Locale.ROOT), b.staffName.lowercase(Locale.ROOT))
    }
}
