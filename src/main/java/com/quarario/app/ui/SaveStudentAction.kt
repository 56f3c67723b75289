/*
 * Turns the student form's text states into a student entity and stores it as an add or an update.
 * The form action reads each field state once when invoked, trims the name, turns blank optional
 * fields into null, copies identity and sync fields from the student being edited, and passes the
 * result to its callback. The save action picks add or update from the shared under-edit state,
 * then clears that state and hides the form.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.quarario.app.data.StudentEntity

/**
 * The add-or-update choice only works if this gets the same two state objects that the open, edit
 * and close actions write.
 */
internal class SaveStudentAction(
    private val studentViewModel: StudentViewModel,
    private val editingStudent: MutableState<StudentEntity?>,
    private val showStudentFormScreen: MutableState<Boolean>
) : (StudentEntity) -> Unit {
    /**
     * The incoming entity is saved as given; only the under-edit state, not any field of the
     * entity, decides between add and update.
     */
    override fun invoke(student: StudentEntity) {
        // No student under edit means the form was opened for a new one
        if (editingStudent.value == null) studentViewModel.addStudent(student) else studentViewModel.updateStudent(student)
        // Clearing must follow the add-or-update check: reversed, the check would always see null
        // and every edit would be saved as a new student.
        editingStudent.value = null
        showStudentFormScreen.value = false
    }
}

/**
 * Builds the entity from one text state per editable field; initialStudent is the record being
 * edited, or null for a new student, and supplies the identity and sync fields.
 */
internal class SaveStudentFormAction(
    private val initialStudent: StudentEntity?,
    private val onSave: (StudentEntity) -> Unit,
    private val namaDelegate: MutableState<String>,
    private val nipdDelegate: MutableState<String>,
    private val jkDelegate: MutableState<String>,
    private val nisnDelegate: MutableState<String>,
    private val tempatLahirDelegate: MutableState<String>,
    private val tanggalLahirDelegate: MutableState<String>,
    private val nikDelegate: MutableState<String>,
    private val agamaDelegate: MutableState<String>,
    private val alamatDelegate: MutableState<String>,
    private val rtDelegate: MutableState<String>,
    private val rwDelegate: MutableState<String>,
    private val dusunDelegate: MutableState<String>,
    private val kelurahanDelegate: MutableState<String>,
    private val kecamatanDelegate: MutableState<String>,
    private val kodePosDelegate: MutableState<String>,
    private val hpDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val namaAyahDelegate: MutableState<String>,
    private val tahunLahirAyahDelegate: MutableState<String>,
    private val pendidikanAyahDelegate: MutableState<String>,
    private val pekerjaanAyahDelegate: MutableState<String>,
    private val penghasilanAyahDelegate: MutableState<String>,
    private val nikAyahDelegate: MutableState<String>,
    private val namaIbuDelegate: MutableState<String>,
    private val tahunLahirIbuDelegate: MutableState<String>,
    private val pendidikanIbuDelegate: MutableState<String>,
    private val pekerjaanIbuDelegate: MutableState<String>,
    private val penghasilanIbuDelegate: MutableState<String>,
    private val nikIbuDelegate: MutableState<String>,
    private val namaWaliDelegate: MutableState<String>,
    private val rombelDelegate: MutableState<String>,
    private val noKKDelegate: MutableState<String>,
    private val sekolahAsalDelegate: MutableState<String>,
) : Function0<Unit> {

    // The states are read when invoked, through the getValue import, so the entity holds what the
    // fields contain at that moment.
    override fun invoke() {
        val student = initialStudent
        // Set on every save, new or edited, so an edit gets a fresh time even when no field
        // changed.
        val updatedAt = System.currentTimeMillis()
        // A new student gets localId 0L, and with no initial student id, serverId, deletedAt and
        // lastSyncedAt are null.
        val localId = student?.localId ?: 0L
        val id = student?.id
        val nama by namaDelegate
        // Only the name is trimmed, and it is never turned into null: "  A  " becomes "A", while "
        // " becomes an empty string.
        val normalizedNama = nama.trim()
        val nipd by nipdDelegate
        val jk by jkDelegate
        val nisn by nisnDelegate
        val tempatLahir by tempatLahirDelegate
        val tanggalLahir by tanggalLahirDelegate
        val nik by nikDelegate
        val agama by agamaDelegate
        val alamat by alamatDelegate
        val rt by rtDelegate
        val rw by rwDelegate
        val dusun by dusunDelegate
        val kelurahan by kelurahanDelegate
        val kecamatan by kecamatanDelegate
        val kodePos by kodePosDelegate
        val hp by hpDelegate
        val email by emailDelegate
        val namaAyah by namaAyahDelegate
        val tahunLahirAyah by tahunLahirAyahDelegate
        val pendidikanAyah by pendidikanAyahDelegate
        val pekerjaanAyah by pekerjaanAyahDelegate
        val penghasilanAyah by penghasilanAyahDelegate
        val nikAyah by nikAyahDelegate
        val namaIbu by namaIbuDelegate
        val tahunLahirIbu by tahunLahirIbuDelegate
        val pendidikanIbu by pendidikanIbuDelegate
        val pekerjaanIbu by pekerjaanIbuDelegate
        val penghasilanIbu by penghasilanIbuDelegate
        val nikIbu by nikIbuDelegate
        val namaWali by namaWaliDelegate
        val rombel by rombelDelegate
        val noKK by noKKDelegate
        val sekolahAsal by sekolahAsalDelegate
        // Nothing from here on comes from the form: server and sync fields are copied from the
        // initial student, so an edit keeps its serverId, syncStatus and deletion state.
        val serverId = student?.serverId
        val deletedAt = student?.deletedAt
        // Only a student with no initial record starts as "PENDING_CREATE" and not deleted.
        val syncStatus = student?.syncStatus ?: "PENDING_CREATE"
        val lastSyncedAt = student?.lastSyncedAt
        val isDeleted = student?.isDeleted ?: false

        // Each optional field goes through toNullable, so "   " is stored as null while " B " is
        // kept with its spaces.
        val entity = StudentEntity(
            localId = localId,
            id = id,
            nama = normalizedNama,
            nipd = nipd.toNullable(),
            jk = jk.toNullable(),
            nisn = nisn.toNullable(),
            tempatLahir = tempatLahir.toNullable(),
            tanggalLahir = tanggalLahir.toNullable(),
            nik = nik.toNullable(),
            agama = agama.toNullable(),
            alamat = alamat.toNullable(),
            rt = rt.toNullable(),
            rw = rw.toNullable(),
            dusun = dusun.toNullable(),
            kelurahan = kelurahan.toNullable(),
            kecamatan = kecamatan.toNullable(),
            kodePos = kodePos.toNullable(),
            hp = hp.toNullable(),
            email = email.toNullable(),
            namaAyah = namaAyah.toNullable(),
            tahunLahirAyah = tahunLahirAyah.toNullable(),
            pendidikanAyah = pendidikanAyah.toNullable(),
            pekerjaanAyah = pekerjaanAyah.toNullable(),
            penghasilanAyah = penghasilanAyah.toNullable(),
            nikAyah = nikAyah.toNullable(),
            namaIbu = namaIbu.toNullable(),
            tahunLahirIbu = tahunLahirIbu.toNullable(),
            pendidikanIbu = pendidikanIbu.toNullable(),
            pekerjaanIbu = pekerjaanIbu.toNullable(),
            penghasilanIbu = penghasilanIbu.toNullable(),
            nikIbu = nikIbu.toNullable(),
            namaWali = namaWali.toNullable(),
            rombel = rombel.toNullable(),
            noKK = noKK.toNullable(),
            sekolahAsal = sekolahAsal.toNullable(),
            serverId = serverId,
            updatedAt = updatedAt,
            deletedAt = deletedAt,
            syncStatus = syncStatus,
            lastSyncedAt = lastSyncedAt,
            isDeleted = isDeleted,
        )
        // The built entity is the only output; whether it is added or updated, and whether the
        // form closes, is decided by whoever supplied onSave.
        onSave(entity)
    }
}

/** Blank text is stored as no value; other text is kept exactly as typed. */
internal fun String.toNullable(): String? = ifBlank { null }
