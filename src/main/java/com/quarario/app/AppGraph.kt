/*
 * Builds the app's shared objects once per Application: preference stores, repositories over the
 * Room database holders, the finance use case and one ViewModelProvider.Factory. AppGraph.get
 * hands out the cached graph for the caller's application and builds it under a lock when none
 * matches. Property initializers run top to bottom, so each store and repository is created before
 * the objects that take it. The same store instances are shared by all their consumers, and the
 * init block runs only after every property exists.
 */
package com.quarario.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quarario.app.data.AppDatabase
import com.quarario.app.data.AttendanceMultiDomainSyncClient
import com.quarario.app.data.AttendanceSettingsStore
import com.quarario.app.data.AttendanceStudentRepository
import com.quarario.app.data.AuthRepository
import com.quarario.app.data.CashAccountStore
import com.quarario.app.data.FinanceRepository
import com.quarario.app.data.HomeContentStore
import com.quarario.app.data.SchoolAccountStore
import com.quarario.app.data.StudentDaoDataSource
import com.quarario.app.data.StudentRepository
import com.quarario.app.data.StudentSyncDomainApi
import com.quarario.app.data.StudentSyncManager
import com.quarario.app.data.StudentSyncStateStoreImpl
import com.quarario.app.data.SyncSettingsStore
import com.quarario.app.data.TeachingScheduleDatabase
import com.quarario.app.data.TeachingScheduleRepository
import com.quarario.app.data.TemplateGroupStore
import com.quarario.app.domain.usecase.FinanceActionUseCase
import com.quarario.app.ui.AttendanceViewModel
import com.quarario.app.ui.FinanceViewModel
import com.quarario.app.ui.StudentViewModel
import com.quarario.app.ui.TeachingScheduleViewModel
import com.quarario.app.ui.TeachingScheduleViewModelFactory
import com.quarario.app.ui.startStudentSync

/**
 * The app's objects: databases, repositories, the finance use case and the view models' factory.
 * They are built once for the application, on first use, and building them also hands the student
 * sync worker its manager.
 */
class AppGraph private constructor(private val application: Application) {
    /**
     * These stores are private and shared: the attendance client and StudentSyncDomainApi get the
     * same school account and sync settings stores, and the finance use case and FinanceViewModel
     * get the same template group and cash account stores.
     */
    private val schoolAccountStore = SchoolAccountStore(application)
    private val syncSettingsStore = SyncSettingsStore(application)
    private val templateGroupStore = TemplateGroupStore(application)
    private val cashAccountStore = CashAccountStore(application)

    val financeRepository = FinanceRepository(application)
    val authRepository = AuthRepository(application)
    /**
     * Relies on declaration order: financeRepository and both stores passed here are declared
     * above this line.
     */
    val financeActionUseCase = FinanceActionUseCase(application, financeRepository, templateGroupStore, cashAccountStore)

    private val appDatabase = AppDatabase.getInstance(application)
    val attendanceStudentRepository = AttendanceStudentRepository(
        appDatabase,
        AttendanceMultiDomainSyncClient(schoolAccountStore, syncSettingsStore),
        schoolAccountStore
    )
    /**
     * StudentRepository and StudentSyncManager each get their own StudentDaoDataSource, but both
     * wrap the studentDao of the one AppDatabase, so they read and write the same students table.
     */
    val studentRepository = StudentRepository(application, StudentDaoDataSource(appDatabase.studentDao()))
    val studentSyncManager = StudentSyncManager(
        StudentSyncDomainApi(schoolAccountStore, syncSettingsStore),
        StudentDaoDataSource(appDatabase.studentDao()),
        StudentSyncStateStoreImpl(application)
    )
    val teachingScheduleRepository = TeachingScheduleRepository(
        application,
        TeachingScheduleDatabase.getInstance(application).teachingScheduleDao()
    )
    /**
     * Teaching schedule view models are made by this separate factory, and the graph's factory
     * hands such requests to it.
     */
    private val teachingScheduleViewModelFactory = TeachingScheduleViewModelFactory(teachingScheduleRepository)

    /** Makes each of the app's view models from the objects above. */
    val viewModelFactory = object : ViewModelProvider.Factory {
        // isAssignableFrom is true when modelClass is the named class or one of its supertypes, so
        // branch order decides what a broad request gets: a request for ViewModel itself matches
        // the first branch and gets a FinanceViewModel.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
            // AttendanceSettingsStore and HomeContentStore are created anew for each
            // FinanceViewModel, unlike the shared stores passed beside them.
            modelClass.isAssignableFrom(FinanceViewModel::class.java) -> FinanceViewModel(
                application,
                financeRepository,
                authRepository,
                financeActionUseCase,
                templateGroupStore,
                cashAccountStore,
                AttendanceSettingsStore(application),
                HomeContentStore(application)
            ) as T
            modelClass.isAssignableFrom(StudentViewModel::class.java) -> StudentViewModel(studentRepository) as T
            // Passes the same modelClass on, so the other factory's result is already typed T and
            // needs no cast here.
            modelClass.isAssignableFrom(TeachingScheduleViewModel::class.java) -> teachingScheduleViewModelFactory.create(modelClass)
            modelClass.isAssignableFrom(AttendanceViewModel::class.java) -> AttendanceViewModel(attendanceStudentRepository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
    }

    /**
     * Runs after every property initializer above, so studentSyncManager is fully built when it is
     * handed over.
     */
    init {
        startStudentSync(application, studentSyncManager)
    }

    companion object {
        /**
         * Volatile lets the unlocked first read in get see an instance that another thread has
         * fully published.
         */
        @Volatile
        private var instance: AppGraph? = null

        /** The graph of this context's application; another application (as in tests) gets its own. */
        fun get(context: Context): AppGraph {
            // The cast throws ClassCastException when applicationContext is not an Application.
            val application = context.applicationContext as Application
            // Double-checked: the fast path reads without a lock, and the second check inside
            // synchronized keeps two threads from both building a graph. Two threads starting
            // together both see null; one builds and stores the graph, and the other then finds it
            // under the lock.
            return instance?.takeIf { it.application === application } ?: synchronized(this) {
                // A different application replaces the cached graph, and the old one is no longer
                // returned.
                instance?.takeIf { it.application === application } ?: AppGraph(application).also { instance = it }
            }
        }
    }
}
