/*
 * A private delete callback that ignores the given StudentEntity and does nothing.
 */
package com.quarario.app.ui

import com.quarario.app.data.StudentEntity

private object PreviewOnDeleteClick : (StudentEntity) -> Unit {
    override fun invoke(it: StudentEntity) {}
}
