/*
 * Returns a user record's username, widened to Any, as a selector function.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord

private object AppUserUsernameSelector : Function1<AppUserRecord, Any> {

    override fun invoke(user: AppUserRecord): Any = user.username
}
