package com.quarario.app.ui

/**
 * Private to this file, so only code in this file can use these stages.
 */
private enum class TransactionInputStage {
    DESCRIPTION,
    SOURCE,
    DESTINATION,
    REVIEW
}
