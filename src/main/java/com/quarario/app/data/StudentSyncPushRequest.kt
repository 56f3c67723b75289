/*
 * Push request pairing the sending device id with its outgoing change records.
 */
package com.quarario.app.data

data class StudentSyncPushRequest(
    val deviceId: String,
    val changes: List<StudentChangeDto>
)
