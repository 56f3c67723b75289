package com.quarario.app.util

import android.util.Log

/**
 * The app's log lines go through here to android.util.Log.
 */
object AppLogger {
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
