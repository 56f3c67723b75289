/*
 * Converts each emitted list of user entities into user records.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<AppUserEntity>>.toRecordFlow(): Flow<List<AppUserRecord>> {
    return map { entities -> entities.map { entity -> entity.toRecord() } }
}
