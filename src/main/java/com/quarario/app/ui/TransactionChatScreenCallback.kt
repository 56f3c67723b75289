package com.quarario.app.ui

import com.quarario.app.data.TransactionType

// No-op default used when no transaction callback is supplied.
internal object TransactionChatScreenCallback : (TransactionType, String) -> Unit {
    /**
     * Both arguments are discarded; as an object, every default shares this instance.
     */
    override fun invoke(type: TransactionType, message: String) {
    }
}
