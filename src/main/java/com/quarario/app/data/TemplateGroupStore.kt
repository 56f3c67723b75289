/*
 * Stores each transaction type's template groups (a title plus quick item strings) as one JSON
 * string in a Preferences DataStore, with one key for income and one for every other type. Every
 * read goes through deserializeGroups, which returns TemplateGroupDefaults when nothing is stored
 * or parsing fails, and drops blank or case-insensitively repeated titles and items. Each mutation
 * decodes the current list inside a single DataStore edit, lets a transform change it, and writes
 * the re-encoded list back only when the transform reports a change. replaceGroups does the same
 * for a whole incoming list after normalizing it.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * The delegate gives one DataStore per process for the "template_groups" file, shared by every
 * TemplateGroupStore instance.
 */
val Context.templateGroupDataStore by preferencesDataStore(name = "template_groups")

class TemplateGroupStore(private val appContext: Context) {
    companion object {
        private val KEY_INCOME_GROUPS = stringPreferencesKey("income_template_groups")
        private val KEY_EXPENSE_GROUPS = stringPreferencesKey("expense_template_groups")
    }

    // Emits a freshly decoded list on each DataStore change, and emits defaults while the key is
    // unset.
    fun observeGroups(type: TransactionType): Flow<List<TemplateGroup>> {
        val key = keyForType(type)
        return appContext.templateGroupDataStore.data.map { preferences ->
            deserializeGroups(preferences[key], type)
        }
    }

    suspend fun addGroup(type: TransactionType, groupTitle: String): Boolean {
        return updateGroups(type) { groups ->
            val name = groupTitle.trim()
            if (name.isEmpty()) return@updateGroups false
            // Duplicate titles are compared ignoring case, so an existing "Food" rejects "food".
            if (groups.any { it.title.equals(name, ignoreCase = true) }) return@updateGroups false
            groups.add(TemplateGroup(name, emptyList()))
            true
        }
    }

    suspend fun addQuickItem(type: TransactionType, groupTitle: String, itemTitle: String): Boolean {
        return updateGroups(type) { groups ->
            val item = itemTitle.trim()
            if (item.isEmpty()) return@updateGroups false
            // The group lookup is exact and untrimmed, unlike the item comparison, so groupTitle
            // must match the stored title character for character.
            val index = groups.indexOfFirst { it.title == groupTitle }
            if (index < 0) return@updateGroups false
            val group = groups[index]
            if (group.items.any { it.equals(item, ignoreCase = true) }) return@updateGroups false
            groups[index] = group.copy(items = group.items + item)
            true
        }
    }

    suspend fun deleteGroup(type: TransactionType, groupTitle: String): Boolean {
        return updateGroups(type) { groups ->
            val target = groupTitle.trim()
            if (target.isEmpty()) return@updateGroups false
            // removeAll returns true only if at least one group was removed, and that result
            // decides whether the list is written.
            groups.removeAll { it.title.equals(target, ignoreCase = true) }
        }
    }

    suspend fun deleteQuickItem(type: TransactionType, groupTitle: String, itemTitle: String): Boolean {
        return updateGroups(type) { groups ->
            val target = itemTitle.trim()
            if (target.isEmpty()) return@updateGroups false
            val index = groups.indexOfFirst { it.title == groupTitle }
            if (index < 0) return@updateGroups false
            val group = groups[index]
            val nextItems = group.items.filter { !it.equals(target, ignoreCase = true) }
            // If the size is unchanged, no item matched, so returning false skips the write.
            if (nextItems.size == group.items.size) return@updateGroups false
            groups[index] = group.copy(items = nextItems)
            true
        }
    }

    // Takes one snapshot instead of observing, with the same defaults fallback as observeGroups.
    suspend fun getGroups(type: TransactionType): List<TemplateGroup> {
        val key = keyForType(type)
        val preferences = appContext.templateGroupDataStore.data.first()
        return deserializeGroups(preferences[key], type)
    }

    suspend fun replaceGroups(type: TransactionType, groups: List<TemplateGroup>): Boolean {
        val normalized = normalizeIncomingGroups(groups, type)
        var changed = false
        appContext.templateGroupDataStore.edit { preferences ->
            val current = deserializeGroups(preferences[keyForType(type)], type)
            // Lists are compared by value, so an identical replacement writes nothing and returns
            // false.
            if (current == normalized) return@edit
            preferences[keyForType(type)] = serializeGroups(normalized)
            changed = true
        }
        return changed
    }

    // The transform runs inside the edit block, so the read, change and write happen as one step
    // against other edits to this DataStore. Its Boolean both gates the write and becomes the
    // return value.
    private suspend fun updateGroups(
        type: TransactionType,
        transform: (MutableList<TemplateGroup>) -> Boolean,
    ): Boolean {
        var changed = false
        appContext.templateGroupDataStore.edit { preferences ->
            val groups = deserializeGroups(preferences[keyForType(type)], type).toMutableList()
            val result = transform(groups)
            changed = result
            // When nothing was stored, the list being edited is the defaults, so the first change
            // persists the defaults together with that change.
            if (!result) return@edit
            preferences[keyForType(type)] = serializeGroups(groups)
        }
        return changed
    }

    private fun keyForType(type: TransactionType): Preferences.Key<String> {
        // Any type other than INCOME shares the expense key.
        return if (type == TransactionType.INCOME) KEY_INCOME_GROUPS else KEY_EXPENSE_GROUPS
    }

    private fun deserializeGroups(raw: String?, type: TransactionType): List<TemplateGroup> {
        if (raw.isNullOrBlank()) return TemplateGroupDefaults.forType(type)
        // Any JSON error discards the whole value and yields the defaults, not a partial list.
        return runCatching {
            val array = JSONArray(raw)
            buildList<TemplateGroup> {
                for (index in 0 until array.length()) {
                    // Entries that are not objects are skipped.
                    val item = array.optJSONObject(index) ?: continue
                    val title = item.optString("title").trim()
                    if (title.isEmpty()) continue
                    val itemArray = item.optJSONArray("items") ?: JSONArray()
                    val quickItems = buildList<String> {
                        for (itemIndex in 0 until itemArray.length()) {
                            val text = itemArray.optString(itemIndex).trim()
                            // For example, items [" Tea", "tea", ""] decode to ["Tea"].
                            if (text.isNotEmpty() && none { it.equals(text, ignoreCase = true) }) {
                                add(text)
                            }
                        }
                    }
                    // The first group with a given title wins, and later groups with that title
                    // are dropped along with their items.
                    if (none { it.title.equals(title, ignoreCase = true) }) {
                        add(TemplateGroup(title, quickItems))
                    }
                }
            }
        }.getOrDefault(TemplateGroupDefaults.forType(type))
    }

    private fun serializeGroups(groups: List<TemplateGroup>): String {
        val array = JSONArray()
        groups.forEach { group ->
            val itemArray = JSONArray()
            group.items.forEach { item ->
                itemArray.put(item)
            }
            array.put(
                JSONObject()
                    .put("title", group.title)
                    .put("items", itemArray),
            )
        }
        return array.toString()
    }

    // Round-trips through JSON so incoming groups get the same trimming and de-duplication as stored ones.
    private fun normalizeIncomingGroups(groups: List<TemplateGroup>, type: TransactionType): List<TemplateGroup> {
        // An empty incoming list serializes to "[]", which is not blank, so it stays empty instead
        // of becoming the defaults.
        return deserializeGroups(serializeGroups(groups), type)
    }
}
