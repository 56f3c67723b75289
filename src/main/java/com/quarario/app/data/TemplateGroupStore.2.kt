package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level because DataStore allows only one active instance per file name in a
 * process.
 */
private val Context.templateGroupDataStore by preferencesDataStore(name = "finance_template_groups")
