/*
 * A private edit callback that ignores the given StudentEntity and has no effect.
 */
package com.quarario.app.ui

import com.quarario.app.data.StudentEntity

private object PreviewOnEditClick : (StudentEntity) -> Unit {
    override fun invoke(it: StudentEntity) {}
}
