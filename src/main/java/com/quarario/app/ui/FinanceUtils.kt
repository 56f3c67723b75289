/*
 * Formatting and calculation helpers for a finance UI. They format rupiah amounts and dates in the
 * Indonesian locale, parse amount chips such as "50rb", and turn transaction records into
 * per-template totals, per-account balances and monthly or yearly summaries. The shared formatter
 * instances live at file level, and each use locks on the formatter. The calculator helpers run as
 * a pipeline: appendNominalNumberToken and appendNominalOperator build an expression string, which
 * evaluateNominalExpression tokenizes and reduces to a Long.
 */
package com.quarario.app.ui

import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lowercases the string, collapses each run of non [a-z0-9] characters (including accented
 * letters) into one underscore, and trims edge underscores; e.g. "Maret 2024!" becomes
 * "maret_2024", and a result with nothing left falls back to "periode".
 */
internal fun String.toFileSlug(): String {
    return lowercase(Locale.US)
        .replace(Regex("[^a-z0-9]+"), "_")
        .trim('_')
        .ifBlank { "periode" }
}

internal fun Double.toPercentLabel(): String {
    // Locale.US forces a dot as the decimal separator whatever the device locale; e.g. 12.34
    // becomes "12.3%".
    return String.format(Locale.US, "%.1f", this) + "%"
}

internal fun Double.toMonthCoverageLabel(): String {
    return String.format(Locale.US, "%.1f", this) + " bulan"
}

private val currencyFormatter =
    NumberFormat.getCurrencyInstance(Locale("id", "ID")).apply {
        maximumFractionDigits = 0
    }

private val reportDateTimeFormatter =
    SimpleDateFormat("dd MMM yyyy HH:mm", Locale("id", "ID"))

private val reportFileNameDateFormatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
private val shortDateFormatter = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
/**
 * Used with matchEntire, so only a full four-digit year, separator and two-digit month matches.
 */
private val monthKeyRegex = Regex("""(\d{4})_(\d{2})""")

internal fun Long.toRupiah(): String {
    return synchronized(currencyFormatter) {
        currencyFormatter.format(this)
    }
}

/**
 * Trace: "Rp 1,5 jt" normalizes to "1,5 jt" with multiplier 1,000,000; the token "1,5" has a
 * fraction, so 1.5 * 1,000,000 = 1,500,000. "Rp 50.000" has multiplier 1, so the digits "50000"
 * give 50,000. Returns null when no digits are found or the amount is not positive.
 */
internal fun parseNominalChipAmount(label: String): Long? {
    val normalized = label
        .lowercase(Locale("id", "ID"))
        .replace("rupiah", "")
        .replace("rp", "")
        .trim()
    if (normalized.isBlank()) return null

    val multiplier = when {
        // "juta" is checked before "ribu", so a label containing both uses the million multiplier.
        normalized.contains("juta") || normalized.contains("jt") -> 1_000_000L
        normalized.contains("ribu") || normalized.contains("rb") -> 1_000L
        else -> 1L
    }

    // Only the first numeric run in the label is used.
    val numericToken = Regex("\\d+(?:[.,]\\d+)*").find(normalized)?.value ?: return null
    val baseValue = when {
        // A fraction counts only when a unit word is present; without one, "1,5" loses its
        // separator and reads as 15.
        multiplier > 1L && numericToken.hasDecimalFraction() ->
            numericToken.replace(',', '.').toDoubleOrNull()
        else -> numericToken.filter { it.isDigit() }.toDoubleOrNull()
    } ?: return null
    // The conversion to Long truncates any remaining fraction.
    val parsedAmount = (baseValue * multiplier).toLong()
    return parsedAmount.takeIf { it > 0L }
}

// A separator followed by one or two digits is treated as a decimal fraction, not a thousands separator.
private fun String.hasDecimalFraction(): Boolean {
    // Only the last separator is checked; e.g. "2,50" has a two-digit tail (decimal), while
    // "50.000" has three (thousands).
    val separatorIndex = indexOfLast { it == '.' || it == ',' }
    if (separatorIndex < 0) return false
    val fractionLength = length - separatorIndex - 1
    return fractionLength in 1..2
}

internal fun Long.toDateTimeLabel(): String {
    return synchronized(reportDateTimeFormatter) {
        reportDateTimeFormatter.format(Date(this))
    }
}

internal fun Long.toFileTimestamp(): String {
    return synchronized(reportFileNameDateFormatter) {
        reportFileNameDateFormatter.format(Date(this))
    }
}

/**
 * Sums amounts of the given type per category, then emits one row per template, in template order,
 * matching the category to the template title exactly. Categories without a template are dropped,
 * templates with no records get 0, and duplicate titles yield duplicate rows with the same total.
 */
internal fun groupTotalsByTemplate(
    transactions: List<TransactionRecord>,
    type: TransactionType,
    templates: List<TemplateGroup>
): List<GroupTotal> {
    val totals = linkedMapOf<String, Long>()
    transactions.forEach { record ->
        if (record.type != type) return@forEach
        totals[record.category] = (totals[record.category] ?: 0L) + record.amount
    }
    return templates.map { template ->
        GroupTotal(
            title = template.title,
            amount = totals[template.title] ?: 0L
        )
    }
}

/**
 * Configured accounts come first with zero balances, and accounts seen only in transactions are
 * appended in first-seen order. Example: a 100 transfer from "Kas" to "Bank" leaves Kas at -100
 * and Bank at +100.
 */
internal fun computeCashAccountBalances(
    transactions: List<TransactionRecord>,
    configuredCashAccounts: List<String>
): List<CashAccountBalance> {
    val balances = linkedMapOf<String, Long>()

    fun addDelta(name: String, delta: Long) {
        // Trimming merges " Kas" and "Kas"; records with a blank account name leave every balance
        // unchanged.
        val safeName = name.trim()
        if (safeName.isBlank()) return
        balances[safeName] = (balances[safeName] ?: 0L) + delta
    }

    configuredCashAccounts
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .forEach { account ->
            if (!balances.containsKey(account)) {
                balances[account] = 0L
            }
        }

    transactions.forEach { record ->
        when (record.type) {
            TransactionType.INCOME -> addDelta(record.destinationDetail, record.amount)
            TransactionType.EXPENSE -> addDelta(record.sourceDetail, -record.amount)
            TransactionType.TRANSFER -> {
                addDelta(record.sourceDetail, -record.amount)
                addDelta(record.destinationDetail, record.amount)
            }
        }
    }

    return balances.map { (name, balance) ->
        CashAccountBalance(
            accountName = name,
            balance = balance
        )
    }
}

/**
 * With both keys parseable, earlier months feed the opening balance, the target month feeds income
 * and expense, and later months are ignored; transfers never change any figure. Example for
 * "2024_05": income 500 in "2024_04", expense 200 in "2024-05" and income 300 in "2024_05" give
 * opening 500, income 300, expense 200 and closing 600.
 */
internal fun computeMonthlyBalanceSummary(
    transactions: List<TransactionRecord>,
    monthKey: String
): MonthlyBalanceSummary {
    // year * 100 + month orders months across years (202312 < 202401) and treats "2024_05" and
    // "2024-05" as the same month.
    val targetOrder = monthOrderValue(monthKey)
    var carryOver = 0L
    var monthIncome = 0L
    var monthExpense = 0L

    transactions.forEach { record ->
        val signedAmount = when (record.type) {
            TransactionType.INCOME -> record.amount
            TransactionType.EXPENSE -> -record.amount
            TransactionType.TRANSFER -> 0L
        }
        val rowOrder = monthOrderValue(record.monthKey)
        val sameKey = record.monthKey.trim().equals(monthKey.trim(), ignoreCase = true)

        if (targetOrder != null && rowOrder != null) {
            when {
                rowOrder < targetOrder -> {
                    carryOver += signedAmount
                }
                rowOrder == targetOrder -> {
                    when (record.type) {
                        TransactionType.INCOME -> monthIncome += record.amount
                        TransactionType.EXPENSE -> monthExpense += record.amount
                        TransactionType.TRANSFER -> Unit
                    }
                }
            }
        } else if (sameKey) {
            when (record.type) {
                TransactionType.INCOME -> monthIncome += record.amount
                TransactionType.EXPENSE -> monthExpense += record.amount
                TransactionType.TRANSFER -> Unit
            }
        }
    }

    return MonthlyBalanceSummary(
        openingBalance = carryOver,
        income = monthIncome,
        expense = monthExpense,
        closingBalance = carryOver + monthIncome - monthExpense
    )
}

/**
 * Works like the monthly summary but by year: an unparseable yearKey yields all zeros, and records
 * whose key has no leading year are skipped. Example for "2024": income 1,000 in "2023_12" and
 * expense 300 in "2024_01" give opening 1,000, expense 300 and closing 700.
 */
internal fun computeYearlyBalanceSummary(
    transactions: List<TransactionRecord>,
    yearKey: String
): MonthlyBalanceSummary {
    val targetYear = yearKey.trim().toIntOrNull() ?: return MonthlyBalanceSummary(
        openingBalance = 0L,
        income = 0L,
        expense = 0L,
        closingBalance = 0L
    )
    var carryOver = 0L
    var yearIncome = 0L
    var yearExpense = 0L

    transactions.forEach { record ->
        val signedAmount = when (record.type) {
            TransactionType.INCOME -> record.amount
            TransactionType.EXPENSE -> -record.amount
            TransactionType.TRANSFER -> 0L
        }
        val rowYear = monthKeyYear(record.monthKey) ?: return@forEach

        when {
            rowYear < targetYear -> {
                carryOver += signedAmount
            }
            rowYear == targetYear -> {
                when (record.type) {
                    TransactionType.INCOME -> yearIncome += record.amount
                    TransactionType.EXPENSE -> yearExpense += record.amount
                    TransactionType.TRANSFER -> Unit
                }
            }
        }
    }

    return MonthlyBalanceSummary(
        openingBalance = carryOver,
        income = yearIncome,
        expense = yearExpense,
        closingBalance = carryOver + yearIncome - yearExpense
    )
}

internal fun monthKeyYear(monthKey: String): Int? {
    // Only the leading number is read and the month is not validated; e.g. "2024-05" gives 2024,
    // "2024" alone gives 2024, and "abc" gives null.
    return monthKey.trim()
        .replace('-', '_')
        .split("_")
        .firstOrNull()
        ?.toIntOrNull()
}

// Returns year * 100 + month for keys like "2024_05" or "2024-05", or null if the key is not a valid month.
private fun monthOrderValue(monthKey: String): Int? {
    val safe = monthKey.trim().replace('-', '_')
    val match = monthKeyRegex.matchEntire(safe) ?: return null
    val year = match.groupValues[1].toIntOrNull() ?: return null
    val month = match.groupValues[2].toIntOrNull() ?: return null
    if (month !in 1..12) return null
    return year * 100 + month
}

internal fun Long.toDateLabel(): String {
    return synchronized(shortDateFormatter) {
        shortDateFormatter.format(Date(this))
    }
}

private val CALCULATOR_OPERATORS = setOf('+', '-', '*', '/')

/**
 * Only the digits of the token are appended, to the last number in the expression, and that number
 * loses its leading zeros; e.g. "12+0" plus "05" becomes "12+5", and tapping "0" on "0" stays "0".
 */
internal fun appendNominalNumberToken(currentExpression: String, numberToken: String): String {
    val digits = numberToken.filter { it.isDigit() }
    if (digits.isEmpty()) return currentExpression

    if (currentExpression.isEmpty()) {
        return normalizeNumberToken(digits)
    }

    val lastChar = currentExpression.last()
    if (lastChar in CALCULATOR_OPERATORS) {
        return currentExpression + normalizeNumberToken(digits)
    }

    val operatorIndex = currentExpression.indexOfLast { it in CALCULATOR_OPERATORS }
    if (operatorIndex == -1) {
        return normalizeNumberToken(currentExpression + digits)
    }

    val prefix = currentExpression.substring(0, operatorIndex + 1)
    val currentNumber = currentExpression.substring(operatorIndex + 1)
    return prefix + normalizeNumberToken(currentNumber + digits)
}

/**
 * A trailing operator is replaced rather than stacked, so "12+" followed by '*' gives "12*"; a
 * blank expression stays blank, so an expression never starts with an operator.
 */
internal fun appendNominalOperator(currentExpression: String, operator: Char): String {
    if (operator !in CALCULATOR_OPERATORS) return currentExpression
    if (currentExpression.isBlank()) return currentExpression

    val lastChar = currentExpression.last()
    return if (lastChar in CALCULATOR_OPERATORS) {
        currentExpression.dropLast(1) + operator
    } else {
        currentExpression + operator
    }
}

// Evaluates the expression with operator precedence using a value stack and an operator stack;
// returns null on malformed input, overflow or division by zero.
internal fun evaluateNominalExpression(expression: String): Long? {
    val normalized = expression
        .filterNot { it.isWhitespace() }
        .trimEnd { it in CALCULATOR_OPERATORS }
    if (normalized.isEmpty()) return null

    val tokens = tokenizeNominalExpression(normalized) ?: return null
    val values = ArrayDeque<Long>()
    val operators = ArrayDeque<Char>()

    // Pops two values and one operator and pushes the result. Overflow from the exact operations
    // and division by zero give null, which aborts evaluation; division truncates toward zero.
    fun applyLastOperation(): Boolean {
        if (values.size < 2 || operators.isEmpty()) return false
        val rhs = values.removeLast()
        val lhs = values.removeLast()
        val operator = operators.removeLast()

        val result = when (operator) {
            '+' -> runCatching { Math.addExact(lhs, rhs) }.getOrNull()
            '-' -> runCatching { Math.subtractExact(lhs, rhs) }.getOrNull()
            '*' -> runCatching { Math.multiplyExact(lhs, rhs) }.getOrNull()
            '/' -> if (rhs == 0L) null else lhs / rhs
            else -> null
        } ?: return false

        values.addLast(result)
        return true
    }

    tokens.forEach { token ->
        if (token.all { it.isDigit() }) {
            // A digit run too long for Long makes the whole expression invalid.
            val number = token.toLongOrNull() ?: return null
            values.addLast(number)
        } else {
            val operator = token.singleOrNull() ?: return null
            if (operator !in CALCULATOR_OPERATORS) return null

            // Reducing while the stacked operator has equal or higher precedence gives left
            // associativity: "8-3-2" reduces 8-3 first and yields 3. In "2+3*4", '*' waits on the
            // stack and yields 14.
            while (
                operators.isNotEmpty() &&
                operatorPrecedence(operators.last()) >= operatorPrecedence(operator)
            ) {
                if (!applyLastOperation()) return null
            }
            operators.addLast(operator)
        }
    }

    while (operators.isNotEmpty()) {
        if (!applyLastOperation()) return null
    }

    // After a full reduction exactly one value must remain.
    if (values.size != 1) return null
    return values.last()
}

/**
 * Splits the text into digit runs and single operators; e.g. "12*3" gives ["12", "*", "3"]. Any
 * other character, including a decimal point, makes the result null.
 */
private fun tokenizeNominalExpression(expression: String): List<String>? {
    val tokens = mutableListOf<String>()
    val currentNumber = StringBuilder()

    expression.forEach { char ->
        when {
            char.isDigit() -> currentNumber.append(char)
            char in CALCULATOR_OPERATORS -> {
                if (currentNumber.isNotEmpty()) {
                    tokens.add(currentNumber.toString())
                    currentNumber.clear()
                }
                // Rejects a leading operator, so a unary minus such as "-5" is not accepted.
                if (tokens.isEmpty()) return null

                val lastToken = tokens.last().singleOrNull()
                // Two operators in a row are rejected.
                if (lastToken != null && lastToken in CALCULATOR_OPERATORS) return null
                tokens.add(char.toString())
            }
            else -> return null
        }
    }

    if (currentNumber.isNotEmpty()) {
        tokens.add(currentNumber.toString())
    }

    val lastToken = tokens.lastOrNull()?.singleOrNull()
    if (lastToken != null && lastToken in CALCULATOR_OPERATORS) return null
    if (tokens.isEmpty()) return null
    return tokens
}

private fun normalizeNumberToken(number: String): String {
    // "007" becomes "7", and an all-zero run such as "000" becomes "0".
    val trimmed = number.trimStart('0')
    return trimmed.ifEmpty { "0" }
}

private fun operatorPrecedence(operator: Char): Int {
    return when (operator) {
        '*', '/' -> 2
        '+', '-' -> 1
        else -> 0
    }
}
