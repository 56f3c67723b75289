/*
 * Display model for one group member: student id and name only.
 */
package com.quarario.app.data

data class HalaqohMemberUi(
    val studentId: String,
    val studentName: String
)
