package com.quarario.app.ui

/**
 * Empty-bodied invoke, so passing any String to this singleton changes nothing.
 */
private object HalaqohSetoranPreviewCallback9 : (String) -> Unit {
    override fun invoke(it: String) {}
}
