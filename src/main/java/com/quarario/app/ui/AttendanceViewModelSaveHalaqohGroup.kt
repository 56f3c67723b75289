/*
 * Checks the group name and mentor username, resolves each selected student to an id, asks the
 * repository to save the group, and reports through _uiMessage; every path emits exactly one
 * message.
 */
package com.quarario.app.ui

import com.quarario.app.data.StudentEntity

suspend fun AttendanceViewModel.saveHalaqohGroup(
    groupName: String,
    musyrifUsername: String,
    selectedStudents: List<StudentEntity>,
    level: String,
    musyrifName: String,
    targetType: String,
    targetValue: String,
    periodLabel: String,
    notes: String,
) {
    // Whitespace-only input counts as blank, so "  " is rejected before any repository call.
    if (groupName.isBlank() || musyrifUsername.isBlank()) {
        _uiMessage.emit("Nama group dan pembimbing wajib diisi")
        return
    }

    val studentIds = selectedStudents.map { resolveStudentId(it) }
    // Uses the same resolveStudentId as studentIds, so keys line up with the id list; if two
    // students resolve to one id, the later name wins.
    val studentNames = selectedStudents.associate { student -> resolveStudentId(student) to student.nama }
    val saved = repository.saveHalaqohGroup(
        groupName = groupName,
        level = level,
        musyrifUsername = musyrifUsername,
        musyrifName = musyrifName,
        studentIds = studentIds,
        studentNamesById = studentNames,
        targetType = targetType,
        targetValue = targetValue,
        periodLabel = periodLabel,
        notes = notes,
    )
    if (saved) {
        _uiMessage.emit("Group halaqoh tersimpan lokal")
    } else {
        _uiMessage.emit("Gagal simpan group halaqoh")
    }
}
