/*
 * Contract for persisting the last sync value and supplying a device id.
 */
package com.quarario.app.data

interface StudentSyncStateStore {
    suspend fun getLastSyncAt(): Long
    suspend fun saveLastSyncAt(value: Long)
    suspend fun getDeviceId(): String
}
