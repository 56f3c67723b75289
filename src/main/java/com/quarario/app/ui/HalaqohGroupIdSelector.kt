/*
 * Maps a HalaqohGroupUi to its id, typed as Any, as one reusable single-argument function object.
 */
package com.quarario.app.ui

import com.quarario.app.data.HalaqohGroupUi
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object HalaqohGroupIdSelector : Lambda<Any>(1), Function1<HalaqohGroupUi, Any> {
    override fun invoke(group: HalaqohGroupUi): Any {
        return group.id
    }
}
