// STAND-IN: the action table of the stand-in backend (see StubBackend.kt). Each file beside this
// one registers the actions of one part of the app.
package com.quarario.stub

object StubActions {
    fun registerAll(actions: MutableMap<String, StubAction>) {
    }
}
