/*
 * Home-screen texts for one school, with two schedule lists kept as JSON-array strings.
 */
package com.quarario.app.data

data class HomeContent(
    val schoolProfile: String = "",
    val announcement: String = "",
    val article: String = "",
    val socialWebUrl: String = "",
    val staffHolidaySchedulesJson: String = "[]",
    val staffBreakSchedulesJson: String = "[]"
)
