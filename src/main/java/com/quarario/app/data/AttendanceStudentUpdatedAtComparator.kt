/*
 * Orders attendance student entities by ascending updatedAt using compareValues, which places null
 * before any non-null value.
 */
package com.quarario.app.data

import kotlin.comparisons.compareValues

class AttendanceStudentUpdatedAtComparator : Comparator<AttendanceStudentEntity> {
    override fun compare(a: AttendanceStudentEntity, b: AttendanceStudentEntity): Int = compareValues(a.updatedAt, b.updatedAt)
}
