package com.quarario.app.data

object ClassSubjectCatalogModels {
    /**
     * Joins option lists into one: values are trimmed, blanks dropped, and a value repeated in
     * another case keeps its first spelling. Sorted ignoring case.
     */
    fun mergeOptions(vararg lists: List<String>): List<String> =
        lists.flatMap { it }
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase() }
            .sortedBy { it.lowercase() }
}
