package com.quarario.app.ui

/** Tracks why a tab refresh was triggered. */
enum class TabRefreshSource {
    /**
     * Adding a value breaks any exhaustive when over this enum.
     */
    LOCAL,
    SERVER
}
