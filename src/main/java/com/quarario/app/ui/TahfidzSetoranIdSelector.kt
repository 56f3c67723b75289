/*
 * Stateless singleton function returning each setoran entity's id as Any.
 */
package com.quarario.app.ui

import com.quarario.app.data.TahfidzSetoranEntity

internal object TahfidzSetoranIdSelector : (TahfidzSetoranEntity) -> Any {
    override fun invoke(it: TahfidzSetoranEntity): Any = it.id
}
