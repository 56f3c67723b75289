package com.quarario.app.data

/**
 * Describes an available release with its APK link and checksum; an update is mandatory only when
 * the running version code is below minSupportedVersionCode.
 */
data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minSupportedVersionCode: Int,
    val apkUrl: String,
    val sha256: String,
    val releaseNotes: String
) {
    fun isMandatoryFor(currentVersionCode: Int): Boolean {
        return currentVersionCode < minSupportedVersionCode
    }
}
