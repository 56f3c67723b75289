/*
 * Builds a TransactionChipCatalog from a model's raw JSON resource. The resource is read as a
 * top-level array of section objects, each with a "section" name and a "groups" array whose
 * entries carry a "label" and a "chips" array. Each section's groups are sorted into income or
 * expense by name. Chips from any group whose label looks like a cash or bank account are also
 * gathered into one shared cash-account list.
 */
package com.quarario.app.data

import android.content.Context
import org.json.JSONArray

class TransactionChipCatalogLoader(
    private val appContext: Context,
) {
    /**
     * The whole resource is read into memory before parsing, so malformed JSON throws from the
     * JSONArray constructor.
     */
    fun load(model: TransactionChipModel): TransactionChipCatalog {
        val raw = appContext.resources.openRawResource(model.rawResId)
            .bufferedReader()
            .use { it.readText() }
        val sections = JSONArray(raw)
        val incomeGroups = mutableListOf<TemplateGroup>()
        val expenseGroups = mutableListOf<TemplateGroup>()
        val cashAccounts = mutableListOf<String>()

        for (i in 0 until sections.length()) {
            // Entries that are not objects, and sections without a "groups" array, are skipped.
            val sectionObj = sections.optJSONObject(i) ?: continue
            val section = sectionObj.optString("section").trim()
            val groupsArray = sectionObj.optJSONArray("groups") ?: continue
            val parsedGroups = mutableListOf<TemplateGroup>()
            for (j in 0 until groupsArray.length()) {
                val groupObj = groupsArray.optJSONObject(j) ?: continue
                val title = groupObj.optString("label").trim()
                // A missing label yields an empty string, so such groups are dropped.
                if (title.isBlank()) continue
                val items = parseUniqueChips(groupObj.optJSONArray("chips"))
                parsedGroups += TemplateGroup(title = title, items = items)
                // This check applies in every section, not only Transfer. New items are added in
                // order, and the first spelling wins, so "Kas" followed by "KAS" keeps only "Kas".
                if (isCashGroup(title)) {
                    items.forEach { item ->
                        if (cashAccounts.none { it.equals(item, ignoreCase = true) }) {
                            cashAccounts += item
                        }
                    }
                }
            }

            when {
                // Branch order matters: a section name containing both words counts as income. A
                // section matching no word adds only cash accounts.
                section.contains("Pemasukan", ignoreCase = true) -> incomeGroups += parsedGroups
                section.contains("Pengeluaran", ignoreCase = true) -> expenseGroups += parsedGroups
                section.contains("Transfer", ignoreCase = true) -> {
                    parsedGroups.filter { isCashGroup(it.title) }.forEach { group ->
                        group.items.forEach { item ->
                            if (cashAccounts.none { it.equals(item, ignoreCase = true) }) {
                                cashAccounts += item
                            }
                        }
                    }
                }
            }
        }

        return TransactionChipCatalog(
            incomeGroups = incomeGroups,
            expenseGroups = expenseGroups,
            cashAccounts = cashAccounts,
        )
    }

    /**
     * Trims and drops blank chips, then removes case-insensitive duplicates. Example: ["BCA", "
     * bca ", ""] gives ["BCA"].
     */
    private fun parseUniqueChips(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        val result = mutableListOf<String>()
        for (i in 0 until array.length()) {
            val value = array.optString(i).trim()
            if (value.isBlank()) continue
            if (result.none { it.equals(value, ignoreCase = true) }) {
                result += value
            }
        }
        return result
    }

    /**
     * Matches by substring after lowercasing, so a label like "Akun Bank" or "Kas Kecil"
     * qualifies.
     */
    private fun isCashGroup(label: String): Boolean {
        val normalized = label.lowercase()
        return normalized.contains("kas") ||
            normalized.contains("akun") ||
            normalized.contains("bank") ||
            normalized.contains("rekening")
    }
}
