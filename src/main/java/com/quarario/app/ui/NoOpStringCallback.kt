package com.quarario.app.ui

/**
 * Discards every string it receives; fits wherever a change callback is required.
 */
internal object NoOpStringCallback : Function1<String, Unit> {
    override fun invoke(value: String) {
        // Input is intentionally ignored.
    }
}
