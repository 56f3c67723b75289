/*
 * Declares Retrofit calls for student sync: pull asks for changes since a given value, sending
 * limit 500 unless the caller overrides it; push posts local changes in one request body.
 */
package com.quarario.app.data

import org.json.JSONException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StudentSyncApi {
    @Throws(JSONException::class)
    @GET("/api/students/sync/pull")
    suspend fun pullChanges(
        @Query("since") since: Long,
        @Query("limit") limit: Int = 500
    ): StudentSyncPullResponse

    @Throws(JSONException::class)
    @POST("/api/students/sync/push")
    suspend fun pushChanges(
        @Body request: StudentSyncPushRequest
    ): StudentSyncPushResponse
}
