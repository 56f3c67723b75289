/*
 * Converts each emitted list of halaqoh group entities into HalaqohGroupUi rows before passing it
 * downstream. For every group it makes two lookups through the repository's DAO, one for the
 * active target and one for the members. A list of n groups therefore causes 2n lookups per
 * emission.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector

class HalaqohGroupsFlowCollector(
    private val collector: FlowCollector<List<HalaqohGroupUi>>,
    private val repository: AttendanceStudentRepository
) : FlowCollector<List<HalaqohGroupEntity>> {
    override suspend fun emit(value: List<HalaqohGroupEntity>) {
        collector.emit(value.map { group ->
            val target = repository.halaqohDao.activeTargetByGroup(group.id)
            val members = repository.halaqohDao.membersByGroup(group.id)
            HalaqohGroupUi(
                group.id,
                group.name,
                group.musyrifUsername,
                group.musyrifName,
                group.level,
                group.syncStatus,
                target?.targetType.orEmpty(),
                target?.targetValue.orEmpty(),
                target?.periodLabel.orEmpty(),
                members.size
            )
        })
    }
}
