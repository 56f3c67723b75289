/*
 * Lists the selectable app languages, each pairing a language tag with its label string resource.
 */
package com.quarario.app.ui

import com.quarario.app.R

enum class AppLanguage(val languageTag: String, val labelResId: Int) {
    INDONESIA("id", R.string.language_option_indonesian),
    ENGLISH("en", R.string.language_option_english)
}
