/*
 * Holds screen state for recording lesson (KBM) attendance and its journal for one date, class,
 * subject and period, and also handles halaqoh groups, halaqoh attendance and tahfidz setoran. The
 * four filter flows are combined into a FilterKey. loadSessionByFilter then rebuilds the student
 * rows, the journal form and the sync state from the repository. Every row or journal edit goes
 * through markDirtyAndAutosave, which debounces a local save through saveDraftInternal. syncNow
 * pushes pending data and reloads the session. currentSessionId and autosaveJob are shared by
 * loading, editing and saving, so a load cancels any pending autosave and a save fixes the session
 * id for later saves.
 */
package com.quarario.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AttendanceStudentRepository
import com.quarario.app.data.ClassAttendanceReportItem
import com.quarario.app.data.HalaqohAttendanceItemInput
import com.quarario.app.data.HalaqohAttendanceSessionEntity
import com.quarario.app.data.HalaqohGroupUi
import com.quarario.app.data.HalaqohMemberUi
import com.quarario.app.data.KbmAttendanceEntity
import com.quarario.app.data.KbmJournalReportItem
import com.quarario.app.data.KbmSessionEntity
import com.quarario.app.data.StudentAttendanceReportItem
import com.quarario.app.data.StudentEntity
import com.quarario.app.data.TahfidzSetoranEntity
import com.quarario.app.data.TahfidzSetoranInput
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class AttendanceViewModel(
    internal val repository: AttendanceStudentRepository,
) : ViewModel() {
    /**
     * LocalDate.toString gives the ISO yyyy-MM-dd form, so the first filter key uses today's date
     * in that format.
     */
    val selectedDateKey = MutableStateFlow(LocalDate.now().toString())
    val selectedClass = MutableStateFlow("")
    val selectedSubject = MutableStateFlow("")
    /**
     * Starts at 1, and setPeriod never lets it go below 1.
     */
    val selectedPeriod = MutableStateFlow(1)
    /**
     * Not part of the combined filter, so changing it never reloads anything. It is only written
     * into the saved session, and it is reset or filled by loadSessionByFilter.
     */
    val selectedClassroom = MutableStateFlow("")

    private val _students = MutableStateFlow<List<StudentEntity>>(emptyList())
    val students: StateFlow<List<StudentEntity>> = _students

    private val _kbmItems = MutableStateFlow<List<KbmAttendanceItemUi>>(emptyList())
    val kbmItems: StateFlow<List<KbmAttendanceItemUi>> = _kbmItems

    private val _journalForm = MutableStateFlow(KbmJournalFormUi())
    val journalForm: StateFlow<KbmJournalFormUi> = _journalForm

    private val _syncState = MutableStateFlow(SyncUiState.IDLE)
    val syncState: StateFlow<SyncUiState> = _syncState

    /**
     * True from the first edit until a successful save or a reload of the session.
     */
    private val _isDirty = MutableStateFlow(false)
    val isDirty: StateFlow<Boolean> = _isDirty

    /**
     * Uses the default SharedFlow settings of no replay and no extra buffer. A message emitted
     * while no one collects is lost, and an emit waits until every current collector has taken it.
     */
    internal val _uiMessage = MutableSharedFlow<String>()
    val uiMessage: SharedFlow<String> = _uiMessage.asSharedFlow()

    private val _classReports = MutableStateFlow<List<ClassAttendanceReportItem>>(emptyList())
    val classReports: StateFlow<List<ClassAttendanceReportItem>> = _classReports

    private val _studentReports = MutableStateFlow<List<StudentAttendanceReportItem>>(emptyList())
    val studentReports: StateFlow<List<StudentAttendanceReportItem>> = _studentReports

    private val _kbmJournalReports = MutableStateFlow<List<KbmJournalReportItem>>(emptyList())
    val kbmJournalReports: StateFlow<List<KbmJournalReportItem>> = _kbmJournalReports

    internal val _recentKbmSessions = MutableStateFlow<List<KbmSessionListItemUi>>(emptyList())
    val recentKbmSessions: StateFlow<List<KbmSessionListItemUi>> = _recentKbmSessions

    internal val _halaqohGroups = MutableStateFlow<List<HalaqohGroupUi>>(emptyList())
    val halaqohGroups: StateFlow<List<HalaqohGroupUi>> = _halaqohGroups

    internal val _halaqohAttendanceSessions = MutableStateFlow<List<HalaqohAttendanceSessionEntity>>(emptyList())
    val halaqohAttendanceSessions: StateFlow<List<HalaqohAttendanceSessionEntity>> = _halaqohAttendanceSessions

    internal val _tahfidzSetoranItems = MutableStateFlow<List<TahfidzSetoranEntity>>(emptyList())
    val tahfidzSetoranItems: StateFlow<List<TahfidzSetoranEntity>> = _tahfidzSetoranItems

    internal val _allStudents = MutableStateFlow<List<StudentEntity>>(emptyList())
    val allStudents: StateFlow<List<StudentEntity>> = _allStudents

    private val _selectedHalaqohMembers = MutableStateFlow<List<HalaqohMemberUi>>(emptyList())
    val selectedHalaqohMembers: StateFlow<List<HalaqohMemberUi>> = _selectedHalaqohMembers

    /**
     * WhileSubscribed(5_000) keeps the repository stream running for 5 s after the last collector
     * leaves, so a quick screen change does not restart it. Readers see an empty list until the
     * first value arrives.
     */
    val availableClasses = repository.observeAvailableClasses().stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList(),
    )

    val availableSubjects = repository.observeAvailableSubjects().stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList(),
    )

    val availableClassrooms = repository.observeAvailableClassrooms().stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList(),
    )

    /**
     * Counts the rows for each of the four status codes; a status outside these four is counted
     * nowhere. For example, rows H, H, A give hadir 2, alpa 1 and 0 for the rest.
     */
    val summary = kbmItems.map { list ->
        KbmSummaryUi(
            hadir = list.count { it.status == "H" },
            izin = list.count { it.status == "I" },
            sakit = list.count { it.status == "S" },
            alpa = list.count { it.status == "A" },
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = KbmSummaryUi(),
    )

    /**
     * Id of the loaded or last saved session. Null means the next save mints a new UUID.
     */
    private var currentSessionId: String? = null
    /**
     * The pending debounced save. It is cancelled by each new edit and at the start of every
     * filter load.
     */
    private var autosaveJob: Job? = null

    /**
     * Each call below launches its own coroutine in viewModelScope, so all of them run
     * concurrently and none waits for another.
     */
    init {
        observeFilterChanges()
        observeHalaqohGroups()
        observeHalaqohAttendance()
        observeTahfidzSetoran()
        observeAllStudents()
        observeRecentKbmSessions()
        warmupStudentSyncFromServer()
    }

    // Best-effort initial pull; each step's failure is ignored.
    private fun warmupStudentSyncFromServer() {
        // The four pulls run one after another in a single coroutine. Each runCatching lets the
        // next pull start even when the previous one throws.
        viewModelScope.launch {
            runCatching { repository.syncHalaqohCore(limit = 300) }
            runCatching { repository.syncHalaqohAttendance(limit = 300) }
            runCatching { repository.syncTahfidzSetoran(limit = 300) }
            runCatching { repository.syncStudentAttendancePendingAndPullLatest(limit = 500) }
        }
    }

    /**
     * Each observe method launches one collection that lasts as long as viewModelScope. Its
     * collector is given this view model as its only argument.
     */
    private fun observeHalaqohGroups() {
        viewModelScope.launch {
            repository.observeHalaqohGroups().collect(AttendanceViewModelHalaqohGroupsCollector(this@AttendanceViewModel))
        }
    }

    private fun observeHalaqohAttendance() {
        viewModelScope.launch {
            repository.observeHalaqohAttendanceSessions().collect(AttendanceViewModelHalaqohAttendanceCollector(this@AttendanceViewModel))
        }
    }

    private fun observeTahfidzSetoran() {
        viewModelScope.launch {
            repository.observeTahfidzSetoran().collect(AttendanceViewModelTahfidzCollector(this@AttendanceViewModel))
        }
    }

    private fun observeAllStudents() {
        viewModelScope.launch {
            // Asks getStudentsByClass for a blank class, unlike the filter load, which passes the
            // selected class.
            repository.getStudentsByClass("").collect(AttendanceViewModelAllStudentsCollector(this@AttendanceViewModel))
        }
    }

    private fun observeRecentKbmSessions() {
        viewModelScope.launch {
            repository.observeRecentKbmSessions(limit = 20).collect(AttendanceViewModelRecentKbmCollector(this@AttendanceViewModel))
        }
    }

    private fun observeFilterChanges() {
        viewModelScope.launch {
            // All four inputs are StateFlows, so the first key is emitted at once from the initial
            // values (today, "", "", 1). After that, a key is emitted only when one input actually
            // changes value, because setting an equal value does not re-emit.
            combine(selectedDateKey, selectedClass, selectedSubject, selectedPeriod) { date, kelas, subject, period ->
                FilterKey(date = date, kelas = kelas, subject = subject, period = period)
            }.collect(AttendanceViewModelFilterCollector(this@AttendanceViewModel))
        }
    }

    /**
     * Picks one of four outcomes. With a blank class, everything is cleared. With a blank subject,
     * or when no session is stored, default rows are built. Otherwise the stored session and its
     * marks are loaded. Each outcome ends with isDirty false.
     */
    internal suspend fun loadSessionByFilter(key: FilterKey) {
        autosaveJob?.cancel()
        // The student list is published before the class check, so students reflects the
        // repository's answer even for a blank class.
        val students = repository.getStudentsByClassOnce(key.kelas)
        _students.value = students

        // With no class selected there are no rows. Validation would refuse a save anyway.
        if (key.kelas.isBlank()) {
            currentSessionId = null
            _kbmItems.value = emptyList()
            _journalForm.value = KbmJournalFormUi()
            selectedClassroom.value = ""
            _syncState.value = SyncUiState.IDLE
            _isDirty.value = false
            return
        }

        // Without a subject there is no session to look up, so every student starts as "H" with an
        // empty note. A null currentSessionId makes the next save create a new session.
        if (key.subject.isBlank()) {
            currentSessionId = null
            _journalForm.value = KbmJournalFormUi()
            selectedClassroom.value = ""
            _kbmItems.value = students.map {
                KbmAttendanceItemUi(
                    studentId = resolveStudentId(it),
                    studentName = it.nama,
                    studentMeta = buildStudentMeta(it),
                    status = "H",
                    note = "",
                )
            }
            _syncState.value = SyncUiState.IDLE
            _isDirty.value = false
            return
        }

        val session = repository.getKbmSession(
            dateKey = key.date,
            kelas = key.kelas,
            subject = key.subject,
            period = key.period,
        )

        // Nothing is stored yet for this date, class, subject and period. The result matches the
        // blank-subject case.
        if (session == null) {
            currentSessionId = null
            _journalForm.value = KbmJournalFormUi()
            selectedClassroom.value = ""
            _kbmItems.value = students.map {
                KbmAttendanceItemUi(
                    studentId = resolveStudentId(it),
                    studentName = it.nama,
                    studentMeta = buildStudentMeta(it),
                    status = "H",
                    note = "",
                )
            }
            _syncState.value = SyncUiState.IDLE
            _isDirty.value = false
            return
        }

        currentSessionId = session.id
        selectedClassroom.value = session.classroom
        _journalForm.value = KbmJournalFormUi(
            materi = session.materi,
            metode = session.metode,
            catatan = session.catatanKelas,
            tindakLanjut = session.tindakLanjut,
        )

        // Marks are keyed by studentId. If two marks share an id, associateBy keeps the later one.
        val attendanceMap = repository.getKbmAttendanceBySession(session.id).associateBy { it.studentId }
        // Rows follow the current student list. Saved marks for students no longer listed are not
        // shown. A student with no saved mark appears as "H" with an empty note, so a session
        // saved before a new student joined shows that student as present.
        _kbmItems.value = students.map { student ->
            val studentId = resolveStudentId(student)
            val attendance = attendanceMap[studentId]
            KbmAttendanceItemUi(
                studentId = studentId,
                studentName = student.nama,
                studentMeta = buildStudentMeta(student),
                status = attendance?.status ?: "H",
                note = attendance?.note ?: "",
            )
        }
        // Only the exact value "SYNCED" shows as synced; any other status shows as pending.
        _syncState.value = if (session.syncStatus == "SYNCED") SyncUiState.SYNCED else SyncUiState.PENDING
        _isDirty.value = false
    }

    fun setDate(dateKey: String) {
        selectedDateKey.value = dateKey.trim()
    }

    fun setClass(kelas: String) {
        selectedClass.value = kelas.trim()
    }

    fun setSubject(subject: String) {
        selectedSubject.value = subject.trim()
    }

    fun setPeriod(period: Int) {
        // A period of 0 or -3 becomes 1.
        selectedPeriod.value = period.coerceAtLeast(1)
    }

    fun setClassroom(classroom: String) {
        selectedClassroom.value = classroom.trim()
    }

    /**
     * If the repository reports that the option was not added, nothing else happens and no message
     * is shown. Otherwise the master options are synced first, and only then is the new class
     * selected, which also triggers a filter reload.
     */
    fun addManualClass(value: String) {
        viewModelScope.launch {
            val added = repository.addManualClassOption(value)
            if (!added) return@launch

            repository.syncAttendanceMasterOptions()

            setClass(value)
            _uiMessage.emit("Kelas manual ditambahkan")
        }
    }

    fun addManualSubject(value: String) {
        viewModelScope.launch {
            val added = repository.addManualSubjectOption(value)
            if (!added) return@launch

            repository.syncAttendanceMasterOptions()

            setSubject(value)
            _uiMessage.emit("Mapel manual ditambahkan")
        }
    }

    fun addManualClassroom(value: String) {
        viewModelScope.launch {
            val added = repository.addManualClassroomOption(value)
            if (!added) return@launch

            repository.syncAttendanceMasterOptions()

            setClassroom(value)
            _uiMessage.emit("Classroom manual ditambahkan")
        }
    }

    fun saveHalaqohGroup(
        groupName: String,
        level: String,
        musyrif: AppUserRecord?,
        selectedStudents: List<StudentEntity>,
        targetType: String,
        targetValue: String,
        periodLabel: String,
        notes: String,
    ) {
        // With a null musyrif both values are empty. When the full name is blank, the username
        // stands in as the name.
        val musyrifUsername = musyrif?.username?.trim().orEmpty()
        val musyrifName = musyrif?.fullName?.trim().orEmpty().ifBlank { musyrifUsername }
        viewModelScope.launch {
            // Hands the trimmed musyrif username and name, together with the other arguments, to
            // the nine-argument saveHalaqohGroup.
            saveHalaqohGroup(groupName, musyrifUsername, selectedStudents, level, musyrifName, targetType, targetValue, periodLabel, notes)
        }
    }

    /**
     * Every item is "H" with an empty note, one for each of the group's members.
     */
    fun saveHalaqohAttendance(group: HalaqohGroupUi, notes: String) {
        viewModelScope.launch {
            val items = repository.getHalaqohMembersByGroup(group.id).map { member ->
                HalaqohAttendanceItemInput(
                    studentId = member.studentId,
                    status = "H",
                    note = "",
                )
            }
            // The date is the one selected when the coroutine runs. The message shown depends only
            // on the Boolean the repository returns.
            val ok = repository.saveHalaqohAttendance(
                dateKey = selectedDateKey.value,
                groupId = group.id,
                groupName = group.name,
                musyrifUsername = group.musyrifUsername,
                notes = notes,
                items = items,
            )
            _uiMessage.emit(if (ok) "Absensi halaqoh tersimpan lokal" else "Gagal simpan absensi halaqoh")
        }
    }

    fun saveTahfidzSetoran(
        student: StudentEntity,
        groupId: String,
        musyrifUsername: String,
        category: String,
        surah: String,
        ayatFrom: Int,
        ayatTo: Int,
        pageFrom: Int,
        pageTo: Int,
        grade: String,
        score: Int,
        note: String,
        followUp: String,
    ) {
        viewModelScope.launch {
            // Arguments are positional, so their order must follow TahfidzSetoranInput's
            // constructor. The student id comes from resolveStudentId, the same choice used for
            // KBM rows.
            val input = TahfidzSetoranInput(
                selectedDateKey.value,
                resolveStudentId(student),
                student.nama,
                groupId,
                musyrifUsername,
                category,
                surah,
                ayatFrom,
                ayatTo,
                pageFrom,
                pageTo,
                grade,
                score,
                note,
                followUp,
            )
            val ok = repository.saveTahfidzSetoran(input)
            _uiMessage.emit(if (ok) "Setoran tersimpan lokal" else "Gagal simpan setoran")
        }
    }

    fun syncAllHalaqohDataNow() {
        viewModelScope.launch {
            // The three pulls run in sequence with their default limits, unlike the warmup's
            // explicit limits, and each one is awaited before the next starts.
            val coreSync = repository.syncHalaqohCore()
            val attendanceSync = repository.syncHalaqohAttendance()
            val tahfidzSync = repository.syncTahfidzSetoran()
            // For example, core success, attendance failure and setoran success give "Sync
            // halaqoh: core ok, absensi gagal, setoran ok".
            val message = "Sync halaqoh: ${if (coreSync.success) "core ok" else "core gagal"}, ${if (attendanceSync.success) "absensi ok" else "absensi gagal"}, ${if (tahfidzSync.success) "setoran ok" else "setoran gagal"}"
            _uiMessage.emit(message)
        }
    }

    /**
     * The setoran card's numbers come as typed: blank or non-numeric ayat and page numbers go in as
     * 0, and the score is rounded. The musyrif is the group's.
     */
    fun submitSetoran(
        groupId: String,
        student: StudentEntity,
        category: String,
        surah: String,
        ayatFrom: String,
        ayatTo: String,
        pageFrom: String,
        pageTo: String,
        grade: String,
        score: Double?,
        note: String,
        followUp: String,
    ) {
        // The musyrif comes from the group list currently held. An id not found in that list gives
        // an empty username.
        val musyrifUsername = _halaqohGroups.value.firstOrNull { it.id == groupId }?.musyrifUsername.orEmpty()
        // For example, ayatFrom " 12 " becomes 12 and ayatTo "" becomes 0. A score of 87.5 becomes
        // 88 because roundToInt rounds halves up, and a null score becomes 0.
        saveTahfidzSetoran(
            student, groupId, musyrifUsername, category, surah,
            ayatFrom.trim().toIntOrNull() ?: 0, ayatTo.trim().toIntOrNull() ?: 0,
            pageFrom.trim().toIntOrNull() ?: 0, pageTo.trim().toIntOrNull() ?: 0,
            grade, score?.roundToInt() ?: 0, note, followUp,
        )
    }

    /** Loads the group's members for the setoran card; a failed read goes to onError. */
    fun openHalaqohGroup(groupId: String, onError: (String) -> Unit) {
        viewModelScope.launch {
            // On failure the previously shown members stay in place. A failure without a message
            // falls back to the fixed text.
            runCatching { repository.getHalaqohMembersByGroup(groupId) }
                .onSuccess { _selectedHalaqohMembers.value = it }
                .onFailure { onError(it.message ?: "Gagal membuka group halaqoh") }
        }
    }

    fun clearHalaqohGroupDetail() {
        _selectedHalaqohMembers.value = emptyList()
    }

    /**
     * Does the same read as openHalaqohGroup, but without runCatching or an error callback.
     */
    fun selectHalaqohGroup(groupId: String) {
        viewModelScope.launch {
            _selectedHalaqohMembers.value = repository.getHalaqohMembersByGroup(groupId)
        }
    }

    fun setAllPresent() {
        _kbmItems.update { current ->
            current.map { it.copy(status = "H") }
        }
        markDirtyAndAutosave()
    }

    fun markAttendance(studentId: String, status: String) {
        // Any other code, including lowercase "h", is ignored without marking the session dirty.
        if (status !in setOf("H", "S", "I", "A")) {
            return
        }
        _kbmItems.update { current ->
            current.map {
                // The id is trimmed once per row, and every row with that studentId is changed.
                if (it.studentId == studentId.trim()) it.copy(status = status) else it
            }
        }
        markDirtyAndAutosave()
    }

    /**
     * attendanceId is compared with each row's studentId. A null note is stored as "".
     */
    fun updateNote(attendanceId: String, note: String?) {
        val targetId = attendanceId.trim()
        _kbmItems.update { current ->
            current.map {
                if (it.studentId == targetId) it.copy(note = note ?: "") else it
            }
        }
        markDirtyAndAutosave()
    }

    /**
     * Alias that lets the row UI pass its row id as the student id.
     */
    fun setKbmStatus(rowId: String, status: String) = markAttendance(rowId, status)

    fun setKbmNote(rowId: String, note: String) = updateNote(rowId, note)

    fun setMessage(message: String) {
        viewModelScope.launch { _uiMessage.emit(message) }
    }

    fun setJournalMateri(value: String) {
        // Journal values are kept as typed; trimming happens only when the session is saved.
        _journalForm.update { it.copy(materi = value) }
        markDirtyAndAutosave()
    }

    fun setJournalMetode(value: String) {
        _journalForm.update { it.copy(metode = value) }
        markDirtyAndAutosave()
    }

    fun setJournalCatatan(value: String) {
        _journalForm.update { it.copy(catatan = value) }
        markDirtyAndAutosave()
    }

    fun setJournalTindakLanjut(value: String) {
        _journalForm.update { it.copy(tindakLanjut = value) }
        markDirtyAndAutosave()
    }

    /**
     * Unlike the autosave, this reports a failed validation or a successful save to the user.
     */
    fun saveDraft() {
        viewModelScope.launch {
            saveDraftInternal(showMessage = true)
        }
    }

    /**
     * Syncs only after the local save succeeds. Here a validation failure is silent, because
     * showMessage is false. syncNow starts its own coroutine.
     */
    fun saveAndSync() {
        viewModelScope.launch {
            val saved = saveDraftInternal(showMessage = false)
            if (!saved) return@launch
            syncNow()
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            // SYNCING is shown while the repository pushes pending KBM data and pulls the latest.
            _syncState.value = SyncUiState.SYNCING
            val result = repository.syncKbmPendingAndPullLatest()
            if (!result.success) {
                _syncState.value = SyncUiState.FAILED
                _uiMessage.emit(result.message ?: "Sinkron KBM gagal")
                return@launch
            }

            _syncState.value = SyncUiState.SYNCED
            _uiMessage.emit("Sinkron KBM berhasil")
            // Reloading rebuilds the rows from storage, so the sync state reflects what was just
            // pulled.
            reloadSession()
        }
    }

    fun reloadSession() {
        viewModelScope.launch {
            // Builds the same key the combined filter would give, so a reload reads the current
            // selection.
            val key = FilterKey(
                date = selectedDateKey.value,
                kelas = selectedClass.value,
                subject = selectedSubject.value,
                period = selectedPeriod.value,
            )
            loadSessionByFilter(key)
        }
    }

    fun refreshReports() {
        viewModelScope.launch {
            // The three reports are built one after another, and each is published as soon as it
            // is ready.
            _classReports.value = repository.buildClassAttendanceReport()
            _studentReports.value = repository.buildStudentAttendanceReport()
            _kbmJournalReports.value = repository.buildKbmJournalReport()
        }
    }

    // Debounced autosave: each edit restarts the 700 ms wait.
    private fun markDirtyAndAutosave() {
        // The state turns PENDING right away, before the save has even run.
        _isDirty.value = true
        _syncState.value = SyncUiState.PENDING
        // For example, edits at 0, 300 and 900 ms start waits ending at 700, 1000 and 1600 ms.
        // Each edit cancels the wait before it, so only one save runs, at 1600 ms.
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch {
            delay(700)
            saveDraftInternal(showMessage = false)
        }
    }

    private suspend fun saveDraftInternal(showMessage: Boolean): Boolean {
        // Autosaves and explicit saves both stop here when validation fails, and nothing is
        // written.
        val validation = validateBeforeSave()
        if (!validation.ok) {
            if (showMessage) {
                _uiMessage.emit(validation.message)
            }
            return false
        }

        val now = System.currentTimeMillis()
        // Reuses the loaded session id, so repeated saves update one session instead of creating
        // more. createdAt and updatedAt both take the time of this save.
        val id = currentSessionId ?: UUID.randomUUID().toString()
        val session = KbmSessionEntity(
            id = id,
            dateKey = selectedDateKey.value.trim(),
            kelas = selectedClass.value.trim(),
            subject = selectedSubject.value.trim(),
            period = selectedPeriod.value,
            classroom = selectedClassroom.value.trim(),
            materi = journalForm.value.materi.trim(),
            metode = journalForm.value.metode.trim(),
            catatanKelas = journalForm.value.catatan.trim(),
            tindakLanjut = journalForm.value.tindakLanjut.trim(),
            syncStatus = "PENDING",
            createdAt = now,
            updatedAt = now,
        )

        // Each mark's id joins the session id and student id, for example "abc|42". Re-saving the
        // same session therefore produces the same ids for the upsert.
        val attendance = kbmItems.value.map { item ->
            KbmAttendanceEntity(
                id = "$id|${item.studentId}",
                sessionId = id,
                studentId = item.studentId,
                status = item.status,
                note = item.note.trim(),
                syncStatus = "PENDING",
                createdAt = now,
                updatedAt = now,
            )
        }

        // The session and its marks are written first. The per-student statuses are written
        // afterwards, one call per row.
        repository.upsertSessionAndItems(session, attendance)
        // The marks are also the students' attendance of the class on that date, which the class
        // and student reports, the CSV export and the student attendance sync read.
        attendance.forEach { repository.saveStudentAttendanceStatus(it.studentId, session.kelas, session.dateKey, it.status, it.note) }
        // Stored only after the writes return, so a minted UUID becomes the id for every later
        // save of this selection.
        currentSessionId = id
        _isDirty.value = false
        // Stays PENDING after a local save until syncNow succeeds.
        _syncState.value = SyncUiState.PENDING
        if (showMessage) {
            _uiMessage.emit("Draft KBM tersimpan lokal")
        }
        return true
    }

    /**
     * Checks run in order and the first failure is returned. The journal needs materi or catatan;
     * metode or tindakLanjut alone is not enough.
     */
    private fun validateBeforeSave(): ValidationResult {
        if (selectedClass.value.trim().isBlank()) {
            return ValidationResult(false, "Kelas wajib dipilih")
        }
        if (selectedSubject.value.trim().isBlank()) {
            return ValidationResult(false, "Mapel wajib dipilih")
        }
        if (kbmItems.value.isEmpty()) {
            return ValidationResult(false, "Daftar siswa kosong")
        }
        val journal = journalForm.value
        if (journal.materi.isBlank() && journal.catatan.isBlank()) {
            return ValidationResult(false, "Isi materi atau catatan KBM")
        }
        return ValidationResult(true, "")
    }

    /**
     * Uses serverId when it is not blank, then id, then localId as text. For example, a blank
     * serverId with id "abc" gives "abc", and if both are blank, a localId of 42 gives "42".
     */
    internal fun resolveStudentId(student: StudentEntity): String {
        val serverId = student.serverId?.trim()
        if (!serverId.isNullOrBlank()) return serverId

        val mongoId = student.id?.trim()
        if (!mongoId.isNullOrBlank()) return mongoId

        return student.localId.toString()
    }

    /**
     * Blank parts are dropped, so only the remaining ones are joined with " • ". For example, only
     * rombel "7A" gives "7A" with no separator, and all blank gives "".
     */
    private fun buildStudentMeta(student: StudentEntity): String {
        val tanggalLahir = student.tanggalLahir?.trim().orEmpty()
        val rombel = student.rombel?.trim().orEmpty()
        val alamat = student.alamat?.trim().orEmpty()
        return listOf(tanggalLahir, rombel, alamat)
            .filter { it.isNotBlank() }
            .joinToString(" • ")
    }
}
