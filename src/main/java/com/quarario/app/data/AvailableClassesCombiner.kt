/*
 * Merges each student's trimmed, non-blank rombel with the extra class names into one sorted list
 * without duplicates; extra names are not trimmed.
 */
package com.quarario.app.data

private class AvailableClassesCombiner {
    suspend operator fun invoke(students: List<StudentEntity>, extraClasses: List<String>): List<String> =
        (
            students.mapNotNull { student -> student.rombel?.trim() }
                .filter { rombel -> rombel.isNotBlank() } + extraClasses
            )
            .filter { className -> className.isNotBlank() }
            .distinct()
            .sorted()
}
