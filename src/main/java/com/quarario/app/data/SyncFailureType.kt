/*
 * Categories of sync failure, produced by classifySyncFailure from exceptions or HTTP status
 * codes.
 */
package com.quarario.app.data

enum class SyncFailureType {
    OFFLINE,
    TIMEOUT,
    SERVER,
    CLIENT,
    UNKNOWN
}
