/*
 * Builds the teaching schedule view model with the given repository, so the provider can create a
 * view model that needs a constructor argument.
 */
package com.quarario.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quarario.app.data.TeachingScheduleRepository

class TeachingScheduleViewModelFactory(
    private val repository: TeachingScheduleRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Refuses any requested class unless the schedule view model is that class or one of its
        // subtypes.
        if (!modelClass.isAssignableFrom(TeachingScheduleViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
        return TeachingScheduleViewModel(repository) as T
    }
}
