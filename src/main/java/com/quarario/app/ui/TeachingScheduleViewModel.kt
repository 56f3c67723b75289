/*
 * Drives a teaching schedule screen: configure pushes in the school id, the signed-in username, a
 * view-all flag and the school's users, while filter choices and status messages live in the
 * single controls flow. Stored schedules are streamed from the repository for the current school,
 * and any change to these five flows recomputes the filtered list and the teacher and class
 * options in uiState. Save, delete, bulk delete and import run in viewModelScope, call the
 * repository with the current school id and write a result message back into controls. configure
 * is expected to run first, because the writes read schoolId and users at the moment they run.
 */
package com.quarario.app.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.TeachingScheduleDraft
import com.quarario.app.data.TeachingScheduleEntity
import com.quarario.app.data.TeachingScheduleRepository
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TeachingScheduleViewModel(
    private val repository: TeachingScheduleRepository
) : ViewModel() {
    private val schoolId = MutableStateFlow("")
    private val currentUsername = MutableStateFlow("")
    private val canViewAll = MutableStateFlow(false)
    private val users = MutableStateFlow<List<AppUserRecord>>(emptyList())
    private val controls = MutableStateFlow(TeachingScheduleUiState())
    /**
     * flatMapLatest drops the previous school's observation whenever the id changes, and a blank
     * id gives an empty list without touching the repository.
     */
    private val storedSchedules = schoolId.flatMapLatest { id ->
        if (id.isBlank()) flowOf(emptyList()) else repository.observeBySchool(id)
    }

    /**
     * WhileSubscribed(5_000) keeps the upstream flows collected for five seconds after the last
     * subscriber leaves, so a brief resubscription does not restart the repository query.
     */
    val uiState: StateFlow<TeachingScheduleUiState> = combine(
        storedSchedules,
        controls,
        currentUsername,
        canViewAll,
        users
    ) { stored, state, username, allowViewAll, schoolUsers ->
        val self = username.trim().lowercase(Locale.ROOT)
        // Without view-all rights only the current user's own schedules are visible.
        val visibleStored = if (allowViewAll) stored else stored.filter { scheduleItem ->
            scheduleItem.teacherUsername.equals(self, ignoreCase = true)
        }
        // Without view-all rights the teacher filter is forced to the user's own name, whatever
        // selectedTeacher holds, and that value is written back as selectedTeacher.
        val effectiveTeacher = if (allowViewAll) state.selectedTeacher else self
        // A selectedDay of 0 means all days, while 3 keeps only items with dayOfWeek 3. Results
        // are ordered by day, then periodStart, then startTime.
        val filtered = visibleStored.asSequence()
            .filter { state.selectedDay == 0 || it.dayOfWeek == state.selectedDay }
            .filter { scheduleItem ->
                when (state.viewMode) {
                    ScheduleViewMode.TEACHER -> {
                        // In view-all mode a blank selected teacher applies no teacher filter, so
                        // every visible schedule passes.
                        effectiveTeacher.isBlank() || scheduleItem.teacherUsername.equals(
                            effectiveTeacher,
                            ignoreCase = true
                        )
                    }
                    ScheduleViewMode.CLASS -> {
                        state.selectedClass.isBlank() || scheduleItem.className.equals(
                            state.selectedClass,
                            ignoreCase = true
                        )
                    }
                }
            }
            .sortedWith(compareBy<TeachingScheduleEntity> { it.dayOfWeek }
                .thenBy { it.periodStart }
                .thenBy { it.startTime })
            .toList()
        // Options merge school users with every teacher found in the full stored list, not only
        // the visible one. Users come first, so distinctBy keeps a user record over a schedule
        // entry with the same lowercased username. For example, a user "Budi" with a blank
        // fullName becomes name "Budi" and username "budi".
        val teacherOptions = (schoolUsers.map {
            ScheduleTeacherOption(
                username = it.username.trim().lowercase(Locale.ROOT),
                name = it.fullName.trim().ifBlank { it.username }
            )
        } + stored.mapNotNull { scheduleItem ->
            if (scheduleItem.teacherUsername.isBlank() && scheduleItem.teacherName.isBlank()) {
                null
            } else {
                ScheduleTeacherOption(
                    username = scheduleItem.teacherUsername,
                    name = scheduleItem.teacherName.ifBlank {
                        scheduleItem.teacherUsername.ifBlank { "Belum dipetakan" }
                    }
                )
            }
        })
            .filter {
                // Drops user records whose username and full name are both blank, since both
                // fields end up empty.
                it.username.isNotBlank() || it.name.isNotBlank()
            }
            .distinctBy { it.username.ifBlank { it.name }.lowercase(Locale.ROOT) }
            .sortedBy { it.name.lowercase(Locale.ROOT) }
        // distinct compares exactly, so "7A" and "7a" stay as two options, and only the sort
        // ignores case.
        val classOptions = stored.map { it.className }
            .filter(String::isNotBlank)
            .distinct()
            .sortedWith(String.CASE_INSENSITIVE_ORDER)
        state.copy(
            schedules = filtered,
            allSchedules = visibleStored,
            teacherOptions = teacherOptions,
            classOptions = classOptions,
            selectedTeacher = effectiveTeacher
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TeachingScheduleUiState())

    /**
     * Each assignment below emits on its own, so uiState may be recomputed with a partly updated
     * configuration. Username is lowercased here to match the lowercased self used in filtering.
     */
    fun configure(
        school: String,
        username: String,
        allowViewAll: Boolean,
        schoolUsers: List<AppUserRecord>
    ) {
        schoolId.value = school.trim()
        currentUsername.value = username.trim().lowercase(Locale.ROOT)
        canViewAll.value = allowViewAll
        users.value = schoolUsers
    }

    fun setViewMode(mode: ScheduleViewMode) {
        // Changing mode resets the day filter to all days but keeps the teacher and class
        // selections.
        controls.update { it.copy(viewMode = mode, selectedDay = 0) }
    }

    fun setSelectedTeacher(username: String) {
        controls.update { it.copy(selectedTeacher = username) }
    }

    fun setSelectedClass(className: String) {
        controls.update { it.copy(selectedClass = className) }
    }

    fun setSelectedDay(day: Int) {
        controls.update { it.copy(selectedDay = day) }
    }

    fun clearMessage() {
        controls.update { it.copy(message = null, importSummary = null) }
    }

    /**
     * Uses the given id rather than the configured schoolId, and any failure from refresh is not
     * caught here.
     */
    fun refreshFromServer(activeSchoolId: String) {
        viewModelScope.launch {
            repository.refresh(activeSchoolId.trim())
        }
    }

    fun save(draft: TeachingScheduleDraft, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // The old message is cleared before the repository call, so the UI shows only this
            // save's outcome.
            controls.update { it.copy(isBusy = true, message = null) }
            runCatching { repository.save(schoolId.value, draft) }
                .onSuccess {
                    controls.update { state -> state.copy(isBusy = false, message = "Jadwal berhasil disimpan.") }
                    // onDone runs after the success message is in controls, so a caller closing a
                    // form sees the updated state.
                    onDone(true)
                }
                .onFailure { throwable ->
                    controls.update { state ->
                        state.copy(isBusy = false, message = throwable.message ?: "Jadwal gagal disimpan.")
                    }
                    onDone(false)
                }
        }
    }

    /**
     * Unlike the other writes, this never sets isBusy.
     */
    fun delete(item: TeachingScheduleEntity) {
        viewModelScope.launch {
            runCatching { repository.delete(schoolId.value, item.id) }
                .onSuccess {
                    controls.update { state -> state.copy(message = "Jadwal dihapus.") }
                }
                .onFailure { throwable ->
                    controls.update { state ->
                        state.copy(message = throwable.message ?: "Jadwal gagal dihapus.")
                    }
                }
        }
    }

    fun deleteMany(items: List<TeachingScheduleEntity>, label: String) {
        viewModelScope.launch {
            controls.update { state -> state.copy(isBusy = true, message = null) }
            // deleted is the count the repository reports. For example, 3 with label "kelas 7A"
            // gives "3 jadwal kelas 7A berhasil dihapus.", and 0 gives the nothing-deleted
            // message.
            runCatching { repository.deleteMany(schoolId.value, items) }
                .onSuccess { deleted ->
                    controls.update { state ->
                        state.copy(
                            isBusy = false,
                            message = if (deleted > 0) {
                                "$deleted jadwal $label berhasil dihapus."
                            } else {
                                "Tidak ada jadwal yang dihapus."
                            }
                        )
                    }
                }
                .onFailure { throwable ->
                    controls.update { state ->
                        state.copy(isBusy = false, message = throwable.message ?: "Jadwal gagal dihapus.")
                    }
                }
        }
    }

    fun importFile(
        uri: Uri,
        displayName: String,
        academicYear: String,
        semester: String
    ) {
        viewModelScope.launch {
            // importSummary is cleared as well, so the result of an earlier import does not stay
            // on screen during this one.
            controls.update { it.copy(isBusy = true, message = null, importSummary = null) }
            runCatching {
                // Passes the user list from configure as it stands at call time.
                repository.import(
                    schoolId = schoolId.value,
                    uri = uri,
                    displayName = displayName,
                    users = users.value,
                    academicYear = academicYear,
                    semester = semester
                )
            }.onSuccess { summary ->
                controls.update {
                    it.copy(
                        isBusy = false,
                        message = "${summary.imported} jadwal berhasil diimpor.",
                        importSummary = summary
                    )
                }
            }.onFailure { throwable ->
                controls.update { it.copy(isBusy = false, message = throwable.message ?: "Import jadwal gagal.") }
            }
        }
    }
}
