/*
 * Wraps a value in double quotes and doubles any quote inside it, so a"b becomes "a""b".
 */
package com.quarario.app.ui

internal object CsvValueQuoter : (String) -> CharSequence {
    override fun invoke(value: String): CharSequence = "\"" + value.replace("\"", "\"\"") + "\""
}
