/*
 * Streams the record of the user logged in for a school account to the collector. A blank school
 * id emits a single null; otherwise each user id from the session store is switched to that user's
 * row from the DAO.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

internal suspend fun AuthRepository.emitCurrentUser(
    collector: FlowCollector<AppUserRecord?>,
    schoolAccount: SchoolAccount
) {
    val normalizedSchoolId = schoolAccount.schoolId.trim()
    val flow = if (normalizedSchoolId.isBlank()) {
        flowOf(null)
    } else {
        // transformLatest cancels the previous user's observation whenever the stored id changes.
        sessionStore.observeLoggedUserIdForSchool(normalizedSchoolId).transformLatest<Long?, AppUserRecord?> { userId ->
            if (userId == null) {
                emitAll(flowOf(null))
            } else {
                emitAll(userDao.observeById(userId).map { entity ->
                    entity?.toRecord()
                })
            }
        }
    }
    collector.emitAll(flow)
}
