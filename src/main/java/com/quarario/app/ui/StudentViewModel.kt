/*
 * Mirrors the repository's student rows into allStudents and derives two views from them: a
 * filtered, name-sorted student list and a sorted list of distinct class names. One init collector
 * copies each repository emission; the other rebuilds the class options and clears a selected
 * class that no longer exists. Write methods stamp updatedAt and a sync status, upsert, then patch
 * allStudents so the views change before the repository emits again.
 */
package com.quarario.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quarario.app.data.StudentEntity
import com.quarario.app.data.StudentRepository
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentViewModel(
    private val repository: StudentRepository
) : ViewModel() {

    /**
     * Shared by both views; written by the repository collector and by each write method.
     */
    private val allStudents = MutableStateFlow<List<StudentEntity>>(emptyList())
    private val _classOptions = MutableStateFlow<List<String>>(emptyList())

    val selectedClass = MutableStateFlow<String?>(null)
    val searchQuery = MutableStateFlow("")
    val classOptions: StateFlow<List<String>> = _classOptions

    /**
     * Example: class "7A" and query " Ani " keep undeleted rows in class 7a whose nama, nisn or
     * nik contains "ani". The upstream runs only while collected, stopping 5 seconds after the
     * last subscriber leaves, and emits an empty list until the first result.
     */
    val students: StateFlow<List<StudentEntity>> = combine(
        allStudents,
        selectedClass,
        searchQuery
    ) { items, rombel, query ->
        val normalizedQuery = query.trim().lowercase(Locale.getDefault())
        items
            .asSequence()
            .filterNot { it.isDeleted }
            .filter { rombel.isNullOrBlank() || it.rombel.equals(rombel, ignoreCase = true) }
            .filter {
                // A null nisn or nik yields null, which fails the == true check instead of
                // matching.
                normalizedQuery.isBlank() || it.nama.lowercase(Locale.getDefault()).contains(normalizedQuery) ||
                    it.nisn?.lowercase(Locale.getDefault())?.contains(normalizedQuery) == true ||
                    it.nik?.lowercase(Locale.getDefault())?.contains(normalizedQuery) == true
            }
            .sortedBy { it.nama.lowercase(Locale.getDefault()) }
            .toList()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            repository.observeAllActiveStudents().collect { items -> allStudents.value = items }
        }

        viewModelScope.launch {
            // distinctUntilChanged skips edits that leave the class set unchanged, so the
            // selection check below runs only when the options differ.
            allStudents
                .map { items ->
                    items
                        .asSequence()
                        .filterNot { it.isDeleted }
                        .mapNotNull { it.rombel?.trim() }
                        .filter { it.isNotBlank() }
                        .distinct()
                        .sortedWith(String.CASE_INSENSITIVE_ORDER)
                        .toList()
                }
                .distinctUntilChanged()
                .collect { classes ->
                    _classOptions.value = classes
                    // Clear the selected class once it no longer exists among the options
                    val selected = selectedClass.value?.trim().orEmpty()
                    // Trimmed, case-insensitive comparison, matching how the student filter
                    // compares rombel.
                    if (selected.isNotBlank() && classes.none { it.equals(selected, ignoreCase = true) }) {
                        selectedClass.value = null
                    }
                }
        }
    }

    fun addStudent(student: StudentEntity) {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Clears any earlier deletion and marks the row for creation on the next sync.
            val entity = student.copy(updatedAt = now, deletedAt = null, syncStatus = "PENDING_CREATE", isDeleted = false)
            repository.upsert(entity)
            // The observed flow may already hold the saved row, under the localId Room gave it.
            allStudents.update { current ->
                if (current.any { it.copy(localId = entity.localId) == entity }) current else current + entity
            }
        }
    }

    fun updateStudent(student: StudentEntity) {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // A row with no serverId stays PENDING_CREATE, since the server has nothing to update
            // yet.
            val entity = student.copy(updatedAt = now, syncStatus = if (student.serverId.isNullOrBlank()) "PENDING_CREATE" else "PENDING_UPDATE")
            repository.upsert(entity)
            allStudents.update { current ->
                current.map { item -> if (item.localId == entity.localId) entity else item }
            }
        }
    }

    fun deleteStudent(student: StudentEntity) {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Soft delete: the row is kept with isDeleted set, so both views drop it; without a
            // serverId it keeps PENDING_CREATE.
            val entity = student.copy(updatedAt = now, deletedAt = now, syncStatus = if (student.serverId.isNullOrBlank()) "PENDING_CREATE" else "PENDING_DELETE", isDeleted = true)
            repository.upsert(entity)
            // Rows are matched by localId; a row not already in the list is not added.
            allStudents.update { current ->
                current.map { item -> if (item.localId == entity.localId) entity else item }
            }
        }
    }
}
