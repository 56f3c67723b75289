/*
 * Zero-argument function object that returns Unit and does nothing; used as a click handler.
 */
package com.quarario.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object HalaqohSettingNoOpClick : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}
