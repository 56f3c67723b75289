package com.quarario.app.ui

/**
 * The steps of the transaction input, in order; the screen keeps the current one by name.
 */
internal enum class TransactionInputStage {
    DESCRIPTION,
    SOURCE,
    DESTINATION,
    REVIEW
}
