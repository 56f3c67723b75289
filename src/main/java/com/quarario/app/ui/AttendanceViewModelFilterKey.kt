/*
 * Builds a filter key with level, classroom and period trimmed, so " 7A " becomes "7A";
 * refreshToken passes through unchanged.
 */
package com.quarario.app.ui

internal fun combineFilterKey(
    levelFilter: String,
    classroomFilter: String,
    periodFilter: String,
    refreshToken: Int,
): FilterKey {
    return FilterKey(
        level = levelFilter.trim(),
        classroom = classroomFilter.trim(),
        period = periodFilter.trim(),
        refreshToken = refreshToken,
    )
}
