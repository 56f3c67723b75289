/*
 * Staff profiles and component masters, each a JSON string defaulting to an empty array.
 */
package com.quarario.app.data

data class PayrollMasterPayload(
    val staffProfilesJson: String = "[]",
    val componentMastersJson: String = "[]"
)
