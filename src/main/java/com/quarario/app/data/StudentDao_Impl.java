/*
 * Maps StudentEntity objects to and from the `students` table through the Room runtime. Each write
 * is a suspending call, and each read is either a suspending one-shot query or a Flow that
 * re-queries when the table changes. Every call goes through the shared RoomDatabase in __db, and
 * every write runs inside a transaction that commits only when setTransactionSuccessful is
 * reached. Full-row writes use two adapters built once in the constructor, while the two partial
 * updates reuse precompiled shared statements that must be acquired, bound and released around
 * each call. Reads copy all 41 columns from a Cursor into a new StudentEntity, turning SQL NULL
 * into Java null for nullable columns and the integer isDeleted into a boolean. No method issues a
 * DELETE: soft deletion flips isDeleted, the active listings filter on it, and sync bookkeeping
 * moves syncStatus, serverId and the timestamps.
 */
package com.quarario.app.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Suppresses unchecked and deprecation warnings across the whole class, including the anonymous
 * adapter, shared-statement and Callable subclasses nested inside it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDao_Impl implements StudentDao {
  // Shared by every method. Writes open their transactions on it, reads run their cursors through
  // it, and the two Flow queries use it to hear about changes to the `students` table. It is set
  // once in the constructor and never replaced, so every adapter and statement built there is
  // bound to this same database.
  private final RoomDatabase __db;

  // Full-row writer used by both updateFromServer and upsert. Its statement uses INSERT OR REPLACE
  // and binds all 41 columns in declaration order. Every field of the entity is therefore written,
  // including the bookkeeping fields syncStatus, lastSyncedAt, deletedAt and isDeleted, so a
  // caller that passes stale values for those fields overwrites the stored ones.
  private final EntityInsertionAdapter<StudentEntity> __insertionAdapterOfStudentEntity;

  // Full-row writer used only by update. It rewrites all 41 columns of the row whose localId
  // equals the entity's localId and reports how many rows it changed. When no row has that localId
  // it changes nothing and reports 0; it never falls back to an insert.
  private final EntityDeletionOrUpdateAdapter<StudentEntity> __updateAdapterOfStudentEntity;

  // Compiled statement reused by markSynced. Each call must acquire it, bind all five parameters,
  // execute it and release it. The release sits in a finally block, so a failed execution still
  // hands the statement back for the next call.
  private final SharedSQLiteStatement __preparedStmtOfMarkSynced;

  // Compiled statement reused by softDelete, under the same acquire, bind and release discipline
  // as the markSynced statement. It flips the deleted flag and stamps timestamps instead of
  // removing the row.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  // Only wires the two adapters and the two shared statements to the given database. Their SQL
  // text comes from the createQuery overrides below, and no query or update is run while the
  // object is being built.
  public StudentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds one entity to the INSERT statement. insertAndReturnId on this adapter runs the
    // statement and returns the rowid SQLite reports for the row it wrote.
    this.__insertionAdapterOfStudentEntity = new EntityInsertionAdapter<StudentEntity>(__db) {
      @Override
      protected String createQuery() {
        // The 41 column names and the 41 placeholders must stay in the same order as the bind
        // calls below. nullif(?, 0) turns a bound localId of 0 into NULL, so an entity with
        // localId 0 lets SQLite choose the key when localId is the table's integer primary key,
        // while any non-zero localId is written as given. OR REPLACE means that a row colliding on
        // the primary key or on a unique column is deleted first, and the new row takes its place.
        return "INSERT OR REPLACE INTO `students` (`localId`,`id`,`nama`,`nipd`,`jk`,`nisn`,`tempatLahir`,`tanggalLahir`,`nik`,`agama`,`alamat`,`rt`,`rw`,`dusun`,`kelurahan`,`kecamatan`,`kodePos`,`hp`,`email`,`namaAyah`,`tahunLahirAyah`,`pendidikanAyah`,`pekerjaanAyah`,`penghasilanAyah`,`nikAyah`,`namaIbu`,`tahunLahirIbu`,`pendidikanIbu`,`pekerjaanIbu`,`penghasilanIbu`,`nikIbu`,`namaWali`,`rombel`,`noKK`,`sekolahAsal`,`serverId`,`updatedAt`,`deletedAt`,`syncStatus`,`lastSyncedAt`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills parameters 1 to 41 in column order. Every nullable text column follows one rule: a
      // null getter result is bound as SQL NULL, and anything else is bound as text. This keeps an
      // empty string and a missing value distinct in the table, and it matches the isNull checks
      // on the reading side.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StudentEntity entity) {
        // Bound as a plain long. The nullif wrapper in the SQL, not this code, decides that 0
        // means the row has no key yet. For example, localId 0 is stored as NULL and receives a
        // fresh key, while localId 12 is written as 12 and replaces any existing row with key 12.
        statement.bindLong(1, entity.getLocalId());
        // id is optional. The null check is needed because bindString does not accept null, and it
        // stores an absent id as SQL NULL rather than as some placeholder text.
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        // nama is bound with no null check, so every entity written through this path must carry a
        // non-null nama. It is also the first sort key of every listing query in this class.
        statement.bindString(3, entity.getNama());
        if (entity.getNipd() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNipd());
        }
        if (entity.getJk() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getJk());
        }
        if (entity.getNisn() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNisn());
        }
        if (entity.getTempatLahir() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTempatLahir());
        }
        if (entity.getTanggalLahir() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTanggalLahir());
        }
        if (entity.getNik() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getNik());
        }
        if (entity.getAgama() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAgama());
        }
        if (entity.getAlamat() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAlamat());
        }
        if (entity.getRt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRt());
        }
        if (entity.getRw() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRw());
        }
        if (entity.getDusun() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDusun());
        }
        if (entity.getKelurahan() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getKelurahan());
        }
        if (entity.getKecamatan() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getKecamatan());
        }
        if (entity.getKodePos() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getKodePos());
        }
        if (entity.getHp() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getHp());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getEmail());
        }
        if (entity.getNamaAyah() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getNamaAyah());
        }
        // Bound as text like the other profile fields, whatever its content looks like. Reads
        // bring it back as a String, with no numeric conversion in either direction.
        if (entity.getTahunLahirAyah() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getTahunLahirAyah());
        }
        if (entity.getPendidikanAyah() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPendidikanAyah());
        }
        if (entity.getPekerjaanAyah() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPekerjaanAyah());
        }
        if (entity.getPenghasilanAyah() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getPenghasilanAyah());
        }
        if (entity.getNikAyah() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getNikAyah());
        }
        if (entity.getNamaIbu() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getNamaIbu());
        }
        if (entity.getTahunLahirIbu() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getTahunLahirIbu());
        }
        if (entity.getPendidikanIbu() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getPendidikanIbu());
        }
        if (entity.getPekerjaanIbu() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPekerjaanIbu());
        }
        if (entity.getPenghasilanIbu() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getPenghasilanIbu());
        }
        if (entity.getNikIbu() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getNikIbu());
        }
        if (entity.getNamaWali() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getNamaWali());
        }
        // rombel is the column that observeByClass and observeByClassOnce filter on. Storing null
        // here hides the row from both, because rombel = ? is never true when rombel is NULL.
        if (entity.getRombel() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getRombel());
        }
        if (entity.getNoKK() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getNoKK());
        }
        if (entity.getSekolahAsal() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getSekolahAsal());
        }
        // serverId can be null for a row that markSynced has not yet stamped. getByServerId can
        // only find rows where this column holds a value.
        if (entity.getServerId() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getServerId());
        }
        // updatedAt is a non-null long and is bound exactly as given. markSynced and softDelete
        // later only ever raise it, and getPendingSync orders pending rows by it, oldest first.
        statement.bindLong(37, entity.getUpdatedAt());
        // deletedAt is a nullable Long: null becomes SQL NULL, and any other value is unboxed and
        // bound as an integer.
        if (entity.getDeletedAt() == null) {
          statement.bindNull(38);
        } else {
          statement.bindLong(38, entity.getDeletedAt());
        }
        // syncStatus is bound with no null check, so it must be non-null. Any value other than the
        // text SYNCED makes the row appear in getPendingSync.
        statement.bindString(39, entity.getSyncStatus());
        // lastSyncedAt is nullable like deletedAt and uses the same null-or-unboxed binding.
        if (entity.getLastSyncedAt() == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, entity.getLastSyncedAt());
        }
        // The flag is stored as the integer 1 for true and 0 for false. The active listings match
        // on isDeleted = 0, so writing true through this adapter hides the row from them exactly
        // as softDelete does.
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(41, _tmp);
      }
    };
    // Binds one entity to the UPDATE statement. handle runs it once and returns the number of rows
    // it changed.
    this.__updateAdapterOfStudentEntity = new EntityDeletionOrUpdateAdapter<StudentEntity>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites all 41 columns of one row, located by the 42nd parameter. localId is also in
        // the SET list, but it is bound to the same value as the WHERE clause, so the key never
        // changes. OR ABORT means a constraint failure, such as a duplicate in a unique column,
        // undoes this statement's change and throws. The exception then skips
        // setTransactionSuccessful in update, so the surrounding transaction rolls back.
        return "UPDATE OR ABORT `students` SET `localId` = ?,`id` = ?,`nama` = ?,`nipd` = ?,`jk` = ?,`nisn` = ?,`tempatLahir` = ?,`tanggalLahir` = ?,`nik` = ?,`agama` = ?,`alamat` = ?,`rt` = ?,`rw` = ?,`dusun` = ?,`kelurahan` = ?,`kecamatan` = ?,`kodePos` = ?,`hp` = ?,`email` = ?,`namaAyah` = ?,`tahunLahirAyah` = ?,`pendidikanAyah` = ?,`pekerjaanAyah` = ?,`penghasilanAyah` = ?,`nikAyah` = ?,`namaIbu` = ?,`tahunLahirIbu` = ?,`pendidikanIbu` = ?,`pekerjaanIbu` = ?,`penghasilanIbu` = ?,`nikIbu` = ?,`namaWali` = ?,`rombel` = ?,`noKK` = ?,`sekolahAsal` = ?,`serverId` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ?,`lastSyncedAt` = ?,`isDeleted` = ? WHERE `localId` = ?";
      }

      // Parameters 1 to 41 are bound exactly as in the insert adapter's bind. The column list, the
      // placeholder order and both bind methods must therefore be changed together, or values land
      // in the wrong columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StudentEntity entity) {
        // There is no nullif here, so a localId of 0 is bound as 0. An entity with localId 0 only
        // matches a row whose stored localId is literally 0.
        statement.bindLong(1, entity.getLocalId());
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        // As on the insert path, nama must be non-null because it is bound without a check.
        statement.bindString(3, entity.getNama());
        if (entity.getNipd() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNipd());
        }
        if (entity.getJk() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getJk());
        }
        if (entity.getNisn() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNisn());
        }
        if (entity.getTempatLahir() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTempatLahir());
        }
        if (entity.getTanggalLahir() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTanggalLahir());
        }
        if (entity.getNik() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getNik());
        }
        if (entity.getAgama() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAgama());
        }
        if (entity.getAlamat() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAlamat());
        }
        if (entity.getRt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRt());
        }
        if (entity.getRw() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRw());
        }
        if (entity.getDusun() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDusun());
        }
        if (entity.getKelurahan() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getKelurahan());
        }
        if (entity.getKecamatan() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getKecamatan());
        }
        if (entity.getKodePos() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getKodePos());
        }
        if (entity.getHp() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getHp());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getEmail());
        }
        if (entity.getNamaAyah() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getNamaAyah());
        }
        if (entity.getTahunLahirAyah() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getTahunLahirAyah());
        }
        if (entity.getPendidikanAyah() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPendidikanAyah());
        }
        if (entity.getPekerjaanAyah() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPekerjaanAyah());
        }
        if (entity.getPenghasilanAyah() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getPenghasilanAyah());
        }
        if (entity.getNikAyah() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getNikAyah());
        }
        if (entity.getNamaIbu() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getNamaIbu());
        }
        if (entity.getTahunLahirIbu() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getTahunLahirIbu());
        }
        if (entity.getPendidikanIbu() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getPendidikanIbu());
        }
        if (entity.getPekerjaanIbu() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPekerjaanIbu());
        }
        if (entity.getPenghasilanIbu() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getPenghasilanIbu());
        }
        if (entity.getNikIbu() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getNikIbu());
        }
        if (entity.getNamaWali() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getNamaWali());
        }
        if (entity.getRombel() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getRombel());
        }
        if (entity.getNoKK() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getNoKK());
        }
        if (entity.getSekolahAsal() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getSekolahAsal());
        }
        if (entity.getServerId() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getServerId());
        }
        // Written exactly as given. Unlike markSynced and softDelete, this path applies no
        // keep-the-larger rule, so whatever updatedAt the caller supplies replaces the stored
        // value, even a smaller one.
        statement.bindLong(37, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(38);
        } else {
          statement.bindLong(38, entity.getDeletedAt());
        }
        // The caller's syncStatus replaces the stored one. Writing anything other than SYNCED
        // queues the row for getPendingSync, and writing SYNCED takes it out of that list.
        statement.bindString(39, entity.getSyncStatus());
        if (entity.getLastSyncedAt() == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, entity.getLastSyncedAt());
        }
        // Same 1 or 0 encoding as on insert, so the active-listing filter sees the same value
        // either way.
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(41, _tmp);
        // The 42nd parameter feeds the WHERE clause. It repeats the localId bound at position 1,
        // which is why the SET of localId leaves the key unchanged.
        statement.bindLong(42, entity.getLocalId());
      }
    };
    // Partial update used by markSynced. It touches only serverId, syncStatus, lastSyncedAt and
    // updatedAt, and every other column keeps its stored value.
    this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameter order is serverId, lastSyncedAt, then lastSyncedAt twice more for the CASE,
        // then localId. The CASE keeps the larger of the stored updatedAt and the sync time, so
        // updatedAt never moves backwards. For example, stored 1500 with sync time 1200 keeps
        // 1500, and stored 1000 with sync time 1200 becomes 1200. syncStatus is fixed to the
        // literal SYNCED, which is exactly the value getPendingSync excludes.
        final String _query = "\n"
                + "        UPDATE students\n"
                + "        SET\n"
                + "            serverId = ?,\n"
                + "            syncStatus = 'SYNCED',\n"
                + "            lastSyncedAt = ?,\n"
                + "            updatedAt = CASE WHEN updatedAt > ? THEN updatedAt ELSE ? END\n"
                + "        WHERE localId = ?\n"
                + "        ";
        return _query;
      }
    };
    // Partial update used by softDelete. The row stays in the table with isDeleted set to 1, so
    // getPendingSync and the three single-row lookups can still return it.
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameter order is deletedAt, syncStatus, then deletedAt twice for the CASE, then
        // localId. isDeleted is set to the literal 1, which removes the row from both active
        // listings and both of their one-shot forms. updatedAt becomes the larger of its stored
        // value and deletedAt: stored 900 with deletedAt 1000 gives 1000, and stored 1100 with
        // deletedAt 1000 keeps 1100.
        final String _query = "\n"
                + "        UPDATE students\n"
                + "        SET\n"
                + "            isDeleted = 1,\n"
                + "            deletedAt = ?,\n"
                + "            syncStatus = ?,\n"
                + "            updatedAt = CASE WHEN updatedAt > ? THEN updatedAt ELSE ? END\n"
                + "        WHERE localId = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  // Writes a student through the same INSERT OR REPLACE adapter as upsert, so the two calls behave
  // identically here. The suspending result is the rowid of the written row. Because REPLACE
  // deletes a colliding row before inserting, the stored row is replaced wholesale by the entity's
  // values, and nothing from the old row is merged in.
  @Override
  public Object updateFromServer(final StudentEntity student,
      final Continuation<? super Long> $completion) {
    // The true flag makes Room run the Callable as a write inside its transaction handling. The
    // coroutine suspends until the Callable finishes and then resumes with its result or its
    // exception.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction makes the write all-or-nothing. REPLACE can delete one row and
        // insert another, and both steps commit together or not at all.
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the entity, executes the statement and returns the rowid of
          // the inserted row. For a colliding entity this is the rowid of the replacement row, not
          // of the row that was deleted.
          final Long _result = __insertionAdapterOfStudentEntity.insertAndReturnId(student);
          // Marks the work to be committed. Any exception thrown before this line skips it, and
          // endTransaction then rolls the change back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on success and failure alike, so the transaction never stays open. It commits
          // only if setTransactionSuccessful ran first.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Saves an entity with a full-row INSERT OR REPLACE. A localId of 0 inserts a fresh row, and a
  // key that already exists replaces the stored row. The body matches updateFromServer's, down to
  // the adapter and the transaction.
  @Override
  public Object upsert(final StudentEntity student, final Continuation<? super Long> $completion) {
    // Runs as a suspending write with the transaction flag set, like every other writer in this
    // class.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Same begin, mark-successful and end sequence as updateFromServer. Keep the three calls
        // in this order when editing, or a failure could commit a half-done write or leave a
        // transaction open.
        __db.beginTransaction();
        try {
          // The returned rowid is the only way this method reports which key a new row received.
          final Long _result = __insertionAdapterOfStudentEntity.insertAndReturnId(student);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites an existing row found by localId and never inserts. The suspending result is the
  // number of rows whose localId matched, so 0 means nothing was written.
  @Override
  public Object update(final StudentEntity student, final Continuation<? super Integer> $completion) {
    // The transaction flag is set, as for the inserting writers.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The update runs inside its own transaction, so an exception from OR ABORT rolls it back
        // cleanly.
        __db.beginTransaction();
        try {
          // handle binds the entity, executes the UPDATE and returns the changed-row count. A
          // constraint failure throws out of this line before the transaction is marked
          // successful.
          final int _total = __updateAdapterOfStudentEntity.handle(student);
          __db.setTransactionSuccessful();
          // The primitive count is boxed into the Integer the coroutine resumes with.
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records that the row with this localId has been accepted by the server. It stores the server's
  // id, sets syncStatus to SYNCED, stamps lastSyncedAt and raises updatedAt to at least
  // lastSyncedAt. The call resolves to the number of rows changed, which is 0 if no row has that
  // localId.
  @Override
  public Object markSynced(final long localId, final String serverId, final long lastSyncedAt,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // acquire hands out the shared compiled statement. It must be paired with the release in
        // the outer finally block, which runs even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSynced.acquire();
        int _argIndex = 1;
        // serverId is bound with bindString and no null check, so the caller must pass a non-null
        // id.
        _stmt.bindString(_argIndex, serverId);
        _argIndex = 2;
        // The same lastSyncedAt fills three slots: the stored timestamp, and both the comparison
        // value and the fallback of the CASE that picks the newer of updatedAt and the sync time.
        _stmt.bindLong(_argIndex, lastSyncedAt);
        _argIndex = 3;
        // Slots 3 and 4 are the CASE's comparison value and its fallback. Binding different values
        // there would stop the CASE from acting as a plain keep-the-larger of updatedAt and
        // lastSyncedAt.
        _stmt.bindLong(_argIndex, lastSyncedAt);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, lastSyncedAt);
        _argIndex = 5;
        // Slot 5 selects the row. localId is the only filter, so only rows with exactly that key
        // are touched.
        _stmt.bindLong(_argIndex, localId);
        // The finally blocks are nested: the inner one closes the transaction, and the outer one
        // returns the statement. Release therefore happens only after the transaction has ended.
        try {
          // The single UPDATE runs in its own transaction, like the other writers.
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the changed-row count, and the boxed Integer becomes the
            // coroutine's result.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Hands the statement back so the next markSynced call can reuse the compiled statement.
          __preparedStmtOfMarkSynced.release(_stmt);
        }
      }
    }, $completion);
  }

  // Marks the row with this localId as deleted without removing it. It sets isDeleted to 1,
  // records deletedAt and the caller's syncStatus, and raises updatedAt to at least deletedAt. The
  // call resolves to the number of rows changed.
  @Override
  public Object softDelete(final long localId, final long deletedAt, final String syncStatus,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Same acquire and release pairing as markSynced, on the soft-delete statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDelete.acquire();
        int _argIndex = 1;
        // deletedAt fills slot 1 for the stored timestamp, and slots 3 and 4 for the CASE that
        // keeps updatedAt from going backwards.
        _stmt.bindLong(_argIndex, deletedAt);
        _argIndex = 2;
        // The caller chooses syncStatus, and it is bound without a null check. Any value other
        // than SYNCED makes getPendingSync return this row even though it is now soft-deleted,
        // because that query has no isDeleted filter.
        _stmt.bindString(_argIndex, syncStatus);
        _argIndex = 3;
        // Slots 3 and 4 both take deletedAt, so updatedAt ends up as whichever is larger, the
        // stored value or the deletion time.
        _stmt.bindLong(_argIndex, deletedAt);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, deletedAt);
        _argIndex = 5;
        // localId selects the single row to mark.
        _stmt.bindLong(_argIndex, localId);
        try {
          __db.beginTransaction();
          try {
            // A result of 0 means no row had that localId and nothing changed, including the
            // deleted flag.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returned to the shared slot only after the transaction has ended, mirroring
          // markSynced.
          __preparedStmtOfSoftDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow of all rows that are not soft-deleted, sorted by nama and then localId. The
  // query runs when the Flow is collected and again each time Room reports a write to the
  // `students` table, and every run emits a freshly built list.
  @Override
  public Flow<List<StudentEntity>> observeAllActive() {
    // isDeleted = 0 hides every row that softDelete touched. Sorting by localId after nama gives
    // rows with equal nama a fixed order, so their relative order does not swap between emissions.
    final String _sql = "\n"
            + "        SELECT * FROM students\n"
            + "        WHERE isDeleted = 0\n"
            + "        ORDER BY nama ASC, localId ASC\n"
            + "        ";
    // The pooled query object is taken once here and shared by every re-run of the Callable, so it
    // cannot be released after a single run. The finalize override below gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the reads are not wrapped in a transaction. The table array names `students` as
    // the only table whose changes trigger a re-query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"students"}, new Callable<List<StudentEntity>>() {
      @Override
      @NonNull
      public List<StudentEntity> call() throws Exception {
        // Opens a cursor over the current table contents. No cancellation signal is passed, and
        // the finally block closes the cursor after mapping.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is looked up by name on every run. getColumnIndexOrThrow throws
          // if a column is missing, so a table without one of these 41 columns fails here instead
          // of mapping wrong data.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // Pre-sized to the row count so that adding never resizes. With no rows the list stays
          // empty, and an empty list is emitted, never null.
          final List<StudentEntity> _result = new ArrayList<StudentEntity>(_cursor.getCount());
          // The cursor starts before the first row, so this loop visits every row once, in the
          // ORDER BY sequence.
          while (_cursor.moveToNext()) {
            final StudentEntity _item;
            final long _tmpLocalId;
            // localId is read with getLong and no null branch, as it is the key the writers match
            // on.
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            // Nullable text columns get an isNull check first, so SQL NULL becomes Java null. The
            // same pattern repeats for every optional column down to serverId.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama is read without an isNull check, matching the non-null binding used on both
            // write paths.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            // updatedAt maps to a primitive long, so it is read directly with no null branch.
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // deletedAt maps to a boxed Long so that a NULL column can stay null. Only a non-null
            // value is read with getLong.
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            // syncStatus is read directly like nama, since every write path binds it as non-null
            // text.
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Any non-zero integer reads back as true, so the 1 written by softDelete and by the
            // adapters maps to isDeleted true. With the isDeleted = 0 filter, every item in this
            // list reads back as false.
            _tmpIsDeleted = _tmp != 0;
            // The arguments follow the same 41-column order as the bind methods. Many neighbouring
            // arguments are Strings, so two swapped text fields here would still compile while
            // mixing up data.
            _item = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
            _result.add(_item);
          }
          // This list becomes the next Flow value; each re-run builds a new list.
          return _result;
        } finally {
          // Closed on success or failure, so the cursor's resources are freed even if mapping
          // throws.
          _cursor.close();
        }
      }

      // Release is tied to garbage collection of this Callable, because the Flow may call it any
      // number of times and there is no single point after its last run.
      @Override
      protected void finalize() {
        // Returns the query object, and its bound arguments, to Room's pool.
        _statement.release();
      }
    });
  }

  // Like observeAllActive, but limited to rows whose rombel equals kelas. kelas is bound once when
  // the Flow is created, so following a different value needs a new Flow.
  @Override
  public Flow<List<StudentEntity>> observeByClass(final String kelas) {
    // rombel = ? is false for NULL, so rows with no rombel never appear. The filter on isDeleted
    // and the ordering match observeAllActive.
    final String _sql = "\n"
            + "        SELECT * FROM students\n"
            + "        WHERE isDeleted = 0\n"
            + "          AND rombel = ?\n"
            + "        ORDER BY nama ASC, localId ASC\n"
            + "        ";
    // One parameter slot. The bound value is held by the query object and reused on every re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound with bindString and no null check, so kelas must be non-null.
    _statement.bindString(_argIndex, kelas);
    // Watches the single `students` table. Any write Room reports for it triggers a re-query,
    // including writes to rows of another rombel, so the Flow can emit a list equal to the
    // previous one.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"students"}, new Callable<List<StudentEntity>>() {
      @Override
      @NonNull
      public List<StudentEntity> call() throws Exception {
        // Same cursor handling as observeAllActive: no signal, and closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Because the query uses SELECT *, the cursor's columns follow the table's layout.
          // Looking each column up by name keeps the mapping below independent of that order.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // Sized to the rows in this rombel only; an unknown kelas emits an empty list.
          final List<StudentEntity> _result = new ArrayList<StudentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StudentEntity _item;
            final long _tmpLocalId;
            // The key is read first and without a null check, as in every mapping in this class.
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama has no null branch on the read side either.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            // updatedAt comes back as the value the writers last left there, after any
            // keep-the-larger CASE.
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Always false in this list, because of the isDeleted = 0 filter.
            _tmpIsDeleted = _tmp != 0;
            _item = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
            _result.add(_item);
          }
          // Emitted as the next value of the Flow.
          return _result;
        } finally {
          // The cursor is closed before the Callable returns, while the query object stays alive
          // for the next run.
          _cursor.close();
        }
      }

      // Same garbage-collection release as in observeAllActive, for the same reason.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot form of observeAllActive. The SQL and ordering are the same, but the suspending call
  // reads the table once and resolves with the list instead of returning a Flow.
  @Override
  public Object observeAllActiveOnce(final Continuation<? super List<StudentEntity>> $completion) {
    // The text matches observeAllActive's query, so for the same table state both return the same
    // rows in the same order.
    final String _sql = "\n"
            + "        SELECT * FROM students\n"
            + "        WHERE isDeleted = 0\n"
            + "        ORDER BY nama ASC, localId ASC\n"
            + "        ";
    // Acquired for this call only and released in the finally block after the single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Created here and passed to CoroutinesRoom.execute together with the Callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false because a single SELECT is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StudentEntity>>() {
      @Override
      @NonNull
      public List<StudentEntity> call() throws Exception {
        // The fourth argument is null, so the query call itself is given no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All column positions are resolved by name before any row is read.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // An empty table, or one whose rows are all soft-deleted, resolves to an empty list
          // rather than null.
          final List<StudentEntity> _result = new ArrayList<StudentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StudentEntity _item;
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama is read directly, so a row that somehow held NULL here would yield an entity
            // with a null nama.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Always false here, given the isDeleted = 0 filter.
            _tmpIsDeleted = _tmp != 0;
            _item = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
            _result.add(_item);
          }
          // The coroutine resumes with this list.
          return _result;
        } finally {
          // The cursor is closed and the query object returned in the same finally block, so both
          // happen even when mapping throws.
          _cursor.close();
          // Released right away because nothing runs this query again, unlike in the Flow
          // variants.
          _statement.release();
        }
      }
    }, $completion);
  }

  // One-shot form of observeByClass. It reads the non-deleted rows of one rombel once, sorted by
  // nama and then localId.
  @Override
  public Object observeByClassOnce(final String kelas,
      final Continuation<? super List<StudentEntity>> $completion) {
    // Same filter and ordering as observeByClass, so the one-shot and Flow forms agree for the
    // same table state.
    final String _sql = "\n"
            + "        SELECT * FROM students\n"
            + "        WHERE isDeleted = 0\n"
            + "          AND rombel = ?\n"
            + "        ORDER BY nama ASC, localId ASC\n"
            + "        ";
    // One parameter slot, for kelas.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // kelas must be non-null for bindString. Rows with a NULL rombel cannot match this query
    // whatever is bound.
    _statement.bindString(_argIndex, kelas);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs as a single non-transactional read, like observeAllActiveOnce.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StudentEntity>>() {
      @Override
      @NonNull
      public List<StudentEntity> call() throws Exception {
        // Opened with no cancellation signal and closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // An unknown kelas resolves to an empty list rather than null.
          final List<StudentEntity> _result = new ArrayList<StudentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StudentEntity _item;
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Always false, because the WHERE clause requires isDeleted = 0.
            _tmpIsDeleted = _tmp != 0;
            _item = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
            _result.add(_item);
          }
          // The whole class list is returned at once, and its order follows the ORDER BY.
          return _result;
        } finally {
          _cursor.close();
          // The query object goes back to the pool after this one use.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists every row whose syncStatus is not SYNCED. Soft-deleted rows are included, since the
  // query has no isDeleted filter, so a deletion marked with a non-SYNCED status is returned here
  // too.
  @Override
  public Object getPendingSync(final Continuation<? super List<StudentEntity>> $completion) {
    // != 'SYNCED' matches any other text value. A NULL syncStatus would not match, because a
    // comparison with NULL yields NULL, but every write path in this class binds syncStatus as
    // non-null text. Ordering by updatedAt ascending puts the oldest change first, and localId
    // breaks ties between equal timestamps.
    final String _sql = "\n"
            + "        SELECT * FROM students\n"
            + "        WHERE syncStatus != 'SYNCED'\n"
            + "        ORDER BY updatedAt ASC, localId ASC\n"
            + "        ";
    // No parameters; the filter and ordering are fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A one-time read, with no Flow and no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StudentEntity>>() {
      @Override
      @NonNull
      public List<StudentEntity> call() throws Exception {
        // The cursor covers all pending rows, whether or not they are soft-deleted.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The same 41 columns are resolved by name as in the listing queries.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // Empty when every row is SYNCED; the result is never null.
          final List<StudentEntity> _result = new ArrayList<StudentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StudentEntity _item;
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama is read without a null branch here too.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            // This timestamp is also the primary sort key of this query, so items come out in
            // increasing updatedAt.
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            // The value read here is never SYNCED, because the WHERE clause excludes it.
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Unlike in the active listings, this can be true here, because soft-deleted rows are
            // not filtered out.
            _tmpIsDeleted = _tmp != 0;
            _item = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
            _result.add(_item);
          }
          // Resolves with the pending rows in update order.
          return _result;
        } finally {
          // The cursor and the query object are both released here after the single run.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up the row carrying a given serverId. It resolves to that row, or to null when none
  // matches, and soft-deleted rows are returned too.
  @Override
  public Object getByServerId(final String serverId,
      final Continuation<? super StudentEntity> $completion) {
    // LIMIT 1 with no ORDER BY: if several rows ever shared a serverId, SQLite returns whichever
    // one it reaches first.
    final String _sql = "SELECT * FROM students WHERE serverId = ? LIMIT 1";
    // One slot, for serverId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // serverId must be non-null for bindString. Rows whose serverId is NULL are never matched,
    // since markSynced has not stamped them.
    _statement.bindString(_argIndex, serverId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A one-shot read whose result may be null, hence the @Nullable on call.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StudentEntity>() {
      @Override
      @Nullable
      public StudentEntity call() throws Exception {
        // Opened with no cancellation signal, like the other one-shot reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved before checking whether any row exists, so a missing
          // column throws even when no row would match.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // A single object rather than a list, assigned exactly once on each branch below.
          final StudentEntity _result;
          // moveToFirst returns false for an empty result, which leads to the null branch.
          if (_cursor.moveToFirst()) {
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama is read directly, as in the listing queries.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Reflects the stored flag, so a caller of this lookup must check isDeleted itself.
            _tmpIsDeleted = _tmp != 0;
            _result = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
          } else {
            // No row has that serverId, so the coroutine resumes with null.
            _result = null;
          }
          // Either the matched entity or null.
          return _result;
        } finally {
          // Both are released on every path, including the null result and any mapping failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds one row by nisn, or resolves to null. Like getByServerId, it ignores the deleted flag.
  @Override
  public Object getByNisn(final String nisn, final Continuation<? super StudentEntity> $completion) {
    // Same shape as getByServerId, matching on nisn instead. NULL nisn values never match, and
    // with no ORDER BY a duplicated nisn returns an arbitrary one of its rows.
    final String _sql = "SELECT * FROM students WHERE nisn = ? LIMIT 1";
    // One slot, for nisn.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // nisn must be non-null, because bindString takes no null.
    _statement.bindString(_argIndex, nisn);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StudentEntity>() {
      @Override
      @Nullable
      public StudentEntity call() throws Exception {
        // Opened with no cancellation signal and closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The same full-column lookup as every other read, since the query uses SELECT *.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final StudentEntity _result;
          // Only the first row is read; LIMIT 1 means there is never a second one.
          if (_cursor.moveToFirst()) {
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama is read without an isNull check.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // The returned entity may be soft-deleted; this lookup does not filter on the flag.
            _tmpIsDeleted = _tmp != 0;
            _result = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
          } else {
            // No row has this nisn.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the query object are released on every path.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds one row by nik, or resolves to null. It follows the same pattern as the other two
  // single-row lookups and also returns soft-deleted rows.
  @Override
  public Object getByNik(final String nik, final Continuation<? super StudentEntity> $completion) {
    // LIMIT 1 with no ORDER BY. NULL nik values never match the equality test.
    final String _sql = "SELECT * FROM students WHERE nik = ? LIMIT 1";
    // One slot, for nik.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // nik must be non-null, because bindString takes no null.
    _statement.bindString(_argIndex, nik);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StudentEntity>() {
      @Override
      @Nullable
      public StudentEntity call() throws Exception {
        // Same cursor handling as the other single-row lookups.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 41 positions are resolved before the first row is checked.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
          final int _cursorIndexOfNipd = CursorUtil.getColumnIndexOrThrow(_cursor, "nipd");
          final int _cursorIndexOfJk = CursorUtil.getColumnIndexOrThrow(_cursor, "jk");
          final int _cursorIndexOfNisn = CursorUtil.getColumnIndexOrThrow(_cursor, "nisn");
          final int _cursorIndexOfTempatLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tempatLahir");
          final int _cursorIndexOfTanggalLahir = CursorUtil.getColumnIndexOrThrow(_cursor, "tanggalLahir");
          final int _cursorIndexOfNik = CursorUtil.getColumnIndexOrThrow(_cursor, "nik");
          final int _cursorIndexOfAgama = CursorUtil.getColumnIndexOrThrow(_cursor, "agama");
          final int _cursorIndexOfAlamat = CursorUtil.getColumnIndexOrThrow(_cursor, "alamat");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRw = CursorUtil.getColumnIndexOrThrow(_cursor, "rw");
          final int _cursorIndexOfDusun = CursorUtil.getColumnIndexOrThrow(_cursor, "dusun");
          final int _cursorIndexOfKelurahan = CursorUtil.getColumnIndexOrThrow(_cursor, "kelurahan");
          final int _cursorIndexOfKecamatan = CursorUtil.getColumnIndexOrThrow(_cursor, "kecamatan");
          final int _cursorIndexOfKodePos = CursorUtil.getColumnIndexOrThrow(_cursor, "kodePos");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfNamaAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "namaAyah");
          final int _cursorIndexOfTahunLahirAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirAyah");
          final int _cursorIndexOfPendidikanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanAyah");
          final int _cursorIndexOfPekerjaanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanAyah");
          final int _cursorIndexOfPenghasilanAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanAyah");
          final int _cursorIndexOfNikAyah = CursorUtil.getColumnIndexOrThrow(_cursor, "nikAyah");
          final int _cursorIndexOfNamaIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "namaIbu");
          final int _cursorIndexOfTahunLahirIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "tahunLahirIbu");
          final int _cursorIndexOfPendidikanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pendidikanIbu");
          final int _cursorIndexOfPekerjaanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "pekerjaanIbu");
          final int _cursorIndexOfPenghasilanIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "penghasilanIbu");
          final int _cursorIndexOfNikIbu = CursorUtil.getColumnIndexOrThrow(_cursor, "nikIbu");
          final int _cursorIndexOfNamaWali = CursorUtil.getColumnIndexOrThrow(_cursor, "namaWali");
          final int _cursorIndexOfRombel = CursorUtil.getColumnIndexOrThrow(_cursor, "rombel");
          final int _cursorIndexOfNoKK = CursorUtil.getColumnIndexOrThrow(_cursor, "noKK");
          final int _cursorIndexOfSekolahAsal = CursorUtil.getColumnIndexOrThrow(_cursor, "sekolahAsal");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final StudentEntity _result;
          // False for an empty result, leaving _result null.
          if (_cursor.moveToFirst()) {
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNama;
            // nama has no null branch.
            _tmpNama = _cursor.getString(_cursorIndexOfNama);
            final String _tmpNipd;
            if (_cursor.isNull(_cursorIndexOfNipd)) {
              _tmpNipd = null;
            } else {
              _tmpNipd = _cursor.getString(_cursorIndexOfNipd);
            }
            final String _tmpJk;
            if (_cursor.isNull(_cursorIndexOfJk)) {
              _tmpJk = null;
            } else {
              _tmpJk = _cursor.getString(_cursorIndexOfJk);
            }
            final String _tmpNisn;
            if (_cursor.isNull(_cursorIndexOfNisn)) {
              _tmpNisn = null;
            } else {
              _tmpNisn = _cursor.getString(_cursorIndexOfNisn);
            }
            final String _tmpTempatLahir;
            if (_cursor.isNull(_cursorIndexOfTempatLahir)) {
              _tmpTempatLahir = null;
            } else {
              _tmpTempatLahir = _cursor.getString(_cursorIndexOfTempatLahir);
            }
            final String _tmpTanggalLahir;
            if (_cursor.isNull(_cursorIndexOfTanggalLahir)) {
              _tmpTanggalLahir = null;
            } else {
              _tmpTanggalLahir = _cursor.getString(_cursorIndexOfTanggalLahir);
            }
            final String _tmpNik;
            if (_cursor.isNull(_cursorIndexOfNik)) {
              _tmpNik = null;
            } else {
              _tmpNik = _cursor.getString(_cursorIndexOfNik);
            }
            final String _tmpAgama;
            if (_cursor.isNull(_cursorIndexOfAgama)) {
              _tmpAgama = null;
            } else {
              _tmpAgama = _cursor.getString(_cursorIndexOfAgama);
            }
            final String _tmpAlamat;
            if (_cursor.isNull(_cursorIndexOfAlamat)) {
              _tmpAlamat = null;
            } else {
              _tmpAlamat = _cursor.getString(_cursorIndexOfAlamat);
            }
            final String _tmpRt;
            if (_cursor.isNull(_cursorIndexOfRt)) {
              _tmpRt = null;
            } else {
              _tmpRt = _cursor.getString(_cursorIndexOfRt);
            }
            final String _tmpRw;
            if (_cursor.isNull(_cursorIndexOfRw)) {
              _tmpRw = null;
            } else {
              _tmpRw = _cursor.getString(_cursorIndexOfRw);
            }
            final String _tmpDusun;
            if (_cursor.isNull(_cursorIndexOfDusun)) {
              _tmpDusun = null;
            } else {
              _tmpDusun = _cursor.getString(_cursorIndexOfDusun);
            }
            final String _tmpKelurahan;
            if (_cursor.isNull(_cursorIndexOfKelurahan)) {
              _tmpKelurahan = null;
            } else {
              _tmpKelurahan = _cursor.getString(_cursorIndexOfKelurahan);
            }
            final String _tmpKecamatan;
            if (_cursor.isNull(_cursorIndexOfKecamatan)) {
              _tmpKecamatan = null;
            } else {
              _tmpKecamatan = _cursor.getString(_cursorIndexOfKecamatan);
            }
            final String _tmpKodePos;
            if (_cursor.isNull(_cursorIndexOfKodePos)) {
              _tmpKodePos = null;
            } else {
              _tmpKodePos = _cursor.getString(_cursorIndexOfKodePos);
            }
            final String _tmpHp;
            if (_cursor.isNull(_cursorIndexOfHp)) {
              _tmpHp = null;
            } else {
              _tmpHp = _cursor.getString(_cursorIndexOfHp);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpNamaAyah;
            if (_cursor.isNull(_cursorIndexOfNamaAyah)) {
              _tmpNamaAyah = null;
            } else {
              _tmpNamaAyah = _cursor.getString(_cursorIndexOfNamaAyah);
            }
            final String _tmpTahunLahirAyah;
            if (_cursor.isNull(_cursorIndexOfTahunLahirAyah)) {
              _tmpTahunLahirAyah = null;
            } else {
              _tmpTahunLahirAyah = _cursor.getString(_cursorIndexOfTahunLahirAyah);
            }
            final String _tmpPendidikanAyah;
            if (_cursor.isNull(_cursorIndexOfPendidikanAyah)) {
              _tmpPendidikanAyah = null;
            } else {
              _tmpPendidikanAyah = _cursor.getString(_cursorIndexOfPendidikanAyah);
            }
            final String _tmpPekerjaanAyah;
            if (_cursor.isNull(_cursorIndexOfPekerjaanAyah)) {
              _tmpPekerjaanAyah = null;
            } else {
              _tmpPekerjaanAyah = _cursor.getString(_cursorIndexOfPekerjaanAyah);
            }
            final String _tmpPenghasilanAyah;
            if (_cursor.isNull(_cursorIndexOfPenghasilanAyah)) {
              _tmpPenghasilanAyah = null;
            } else {
              _tmpPenghasilanAyah = _cursor.getString(_cursorIndexOfPenghasilanAyah);
            }
            final String _tmpNikAyah;
            if (_cursor.isNull(_cursorIndexOfNikAyah)) {
              _tmpNikAyah = null;
            } else {
              _tmpNikAyah = _cursor.getString(_cursorIndexOfNikAyah);
            }
            final String _tmpNamaIbu;
            if (_cursor.isNull(_cursorIndexOfNamaIbu)) {
              _tmpNamaIbu = null;
            } else {
              _tmpNamaIbu = _cursor.getString(_cursorIndexOfNamaIbu);
            }
            final String _tmpTahunLahirIbu;
            if (_cursor.isNull(_cursorIndexOfTahunLahirIbu)) {
              _tmpTahunLahirIbu = null;
            } else {
              _tmpTahunLahirIbu = _cursor.getString(_cursorIndexOfTahunLahirIbu);
            }
            final String _tmpPendidikanIbu;
            if (_cursor.isNull(_cursorIndexOfPendidikanIbu)) {
              _tmpPendidikanIbu = null;
            } else {
              _tmpPendidikanIbu = _cursor.getString(_cursorIndexOfPendidikanIbu);
            }
            final String _tmpPekerjaanIbu;
            if (_cursor.isNull(_cursorIndexOfPekerjaanIbu)) {
              _tmpPekerjaanIbu = null;
            } else {
              _tmpPekerjaanIbu = _cursor.getString(_cursorIndexOfPekerjaanIbu);
            }
            final String _tmpPenghasilanIbu;
            if (_cursor.isNull(_cursorIndexOfPenghasilanIbu)) {
              _tmpPenghasilanIbu = null;
            } else {
              _tmpPenghasilanIbu = _cursor.getString(_cursorIndexOfPenghasilanIbu);
            }
            final String _tmpNikIbu;
            if (_cursor.isNull(_cursorIndexOfNikIbu)) {
              _tmpNikIbu = null;
            } else {
              _tmpNikIbu = _cursor.getString(_cursorIndexOfNikIbu);
            }
            final String _tmpNamaWali;
            if (_cursor.isNull(_cursorIndexOfNamaWali)) {
              _tmpNamaWali = null;
            } else {
              _tmpNamaWali = _cursor.getString(_cursorIndexOfNamaWali);
            }
            final String _tmpRombel;
            if (_cursor.isNull(_cursorIndexOfRombel)) {
              _tmpRombel = null;
            } else {
              _tmpRombel = _cursor.getString(_cursorIndexOfRombel);
            }
            final String _tmpNoKK;
            if (_cursor.isNull(_cursorIndexOfNoKK)) {
              _tmpNoKK = null;
            } else {
              _tmpNoKK = _cursor.getString(_cursorIndexOfNoKK);
            }
            final String _tmpSekolahAsal;
            if (_cursor.isNull(_cursorIndexOfSekolahAsal)) {
              _tmpSekolahAsal = null;
            } else {
              _tmpSekolahAsal = _cursor.getString(_cursorIndexOfSekolahAsal);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmpDeletedAt = null;
            } else {
              _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final Long _tmpLastSyncedAt;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmpLastSyncedAt = null;
            } else {
              _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Reflects the stored flag, so callers can tell a soft-deleted match apart.
            _tmpIsDeleted = _tmp != 0;
            _result = new StudentEntity(_tmpLocalId,_tmpId,_tmpNama,_tmpNipd,_tmpJk,_tmpNisn,_tmpTempatLahir,_tmpTanggalLahir,_tmpNik,_tmpAgama,_tmpAlamat,_tmpRt,_tmpRw,_tmpDusun,_tmpKelurahan,_tmpKecamatan,_tmpKodePos,_tmpHp,_tmpEmail,_tmpNamaAyah,_tmpTahunLahirAyah,_tmpPendidikanAyah,_tmpPekerjaanAyah,_tmpPenghasilanAyah,_tmpNikAyah,_tmpNamaIbu,_tmpTahunLahirIbu,_tmpPendidikanIbu,_tmpPekerjaanIbu,_tmpPenghasilanIbu,_tmpNikIbu,_tmpNamaWali,_tmpRombel,_tmpNoKK,_tmpSekolahAsal,_tmpServerId,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus,_tmpLastSyncedAt,_tmpIsDeleted);
          } else {
            // No row has this nik.
            _result = null;
          }
          return _result;
        } finally {
          // Closed and released whether a row was found or not.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that this DAO needs no type converters. Every column is mapped directly above as a
  // String, a long, a Long or an integer read as a boolean.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
