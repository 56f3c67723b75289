/*
 * Remote sync contract for ten attendance-related domains, each with a pull and a push that share
 * the same payload types. Pulls take a since value and a limit that defaults to 500, and carry no
 * school id. Pushes carry the school id inside the request.
 */
package com.quarario.app.data

interface AttendanceMultiDomainSyncApi {
    /**
     * The default limits declared here reach callers through the interface. Kotlin forbids
     * overriding implementations from declaring defaults of their own.
     */
    suspend fun pullAttendanceMaster(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullStudentAttendance(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullHalaqohGroup(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullHalaqohMembership(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullHalaqohTarget(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullKegiatan(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullKehadiran(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullKbm(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullHalaqohAttendance(since: Long, limit: Int = 500): AttendanceDomainPullResponse
    suspend fun pullTahfidzSetoran(since: Long, limit: Int = 500): AttendanceDomainPullResponse

    /**
     * Each push sends one request's changes list to its own domain. The response returns mappings
     * and conflicts for that batch.
     */
    suspend fun pushAttendanceMaster(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushStudentAttendance(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushHalaqohGroup(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushHalaqohMembership(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushHalaqohTarget(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushKegiatan(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushKehadiran(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushKbm(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushHalaqohAttendance(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
    suspend fun pushTahfidzSetoran(request: AttendanceDomainPushRequest): AttendanceDomainPushResponse
}
