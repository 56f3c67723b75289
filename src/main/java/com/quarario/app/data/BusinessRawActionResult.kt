/*
 * Module-internal action outcome carrying an optional JSONObject instead of a typed payload.
 */
package com.quarario.app.data

import org.json.JSONObject

internal data class BusinessRawActionResult(
    val success: Boolean,
    val message: String,
    val json: JSONObject? = null
)
