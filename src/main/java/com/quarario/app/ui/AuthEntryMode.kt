/*
 * Lists the two modes, LOGIN and REGISTER, that auth entry takes.
 */
package com.quarario.app.ui

enum class AuthEntryMode {
    LOGIN,
    REGISTER,
}
