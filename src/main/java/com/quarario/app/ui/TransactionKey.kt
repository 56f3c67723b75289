/*
 * Key function that identifies each transaction record by its id.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

private object TransactionKey : (TransactionRecord) -> Any {
    override fun invoke(it: TransactionRecord): Any = it.id
}
