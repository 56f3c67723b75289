/*
 * Maps a failed sync attempt to a SyncFailureType, and a non-null exception takes priority over
 * the HTTP status code.
 */
package com.quarario.app.data

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun classifySyncFailure(statusCode: Int?, throwable: Throwable?): SyncFailureType {
    if (throwable != null) {
        return when (throwable) {
            is UnknownHostException,
            is ConnectException,
            is NoRouteToHostException -> SyncFailureType.OFFLINE

            is SocketTimeoutException -> SyncFailureType.TIMEOUT
            else -> SyncFailureType.UNKNOWN
        }
    }
    // Without an exception, 503 gives SERVER, 404 gives CLIENT, and a 2xx or 3xx code or null
    // gives UNKNOWN.
    return when {
        statusCode == null -> SyncFailureType.UNKNOWN
        statusCode >= 500 -> SyncFailureType.SERVER
        statusCode >= 400 -> SyncFailureType.CLIENT
        else -> SyncFailureType.UNKNOWN
    }
}
