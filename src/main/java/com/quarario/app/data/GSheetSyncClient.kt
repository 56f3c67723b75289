package com.quarario.app.data

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keys are trimmed and upper-cased with Locale.ROOT, so " date" and "Date" both become "DATE" and
 * the later entry overwrites the earlier one.
 */
private fun Map<String, String>.toJsonObject(): JSONObject {
    val obj = JSONObject()
    forEach { (k, v) ->
        obj.put(k.trim().uppercase(Locale.ROOT), v)
    }
    return obj
}

/**
 * For INCOME the source is the payer, not a cash account. Every other type, compared ignoring
 * case, reads a cash account first. The keys are tried in order and the first non-blank one wins,
 * or "" if none is set.
 */
private fun JSONObject.transactionSourceDetail(remoteType: String): String {
    return if (remoteType.equals("INCOME", ignoreCase = true)) {
        firstNonBlank("sourceDetail", "sumberTujuan", "sourceOrDestination", "source")
    } else {
        firstNonBlank("sourceDetail", "kasSumber", "sourceCashAccount", "kas", "cashAccount")
    }
}

/**
 * This mirrors the source lookup: income lands in a cash account, while other types fall back to
 * the counterparty keys.
 */
private fun JSONObject.transactionDestinationDetail(remoteType: String): String {
    return if (remoteType.equals("INCOME", ignoreCase = true)) {
        firstNonBlank("destinationDetail", "kasTujuan", "destinationCashAccount", "kas", "cashAccount")
    } else {
        firstNonBlank(
            "destinationDetail",
            "kasTujuan",
            "destinationCashAccount",
            "sumberTujuan",
            "sourceOrDestination",
            "tujuanDana",
            "destination"
        )
    }
}

private fun JSONObject.toMap(): Map<String, Any?> {
    val map = linkedMapOf<String, Any?>()
    keys().forEach { key ->
        map[key] = opt(key)
    }
    return map
}

// Returns the first trimmed, non-blank value among the given keys, or "" if none.
private fun JSONObject.firstNonBlank(vararg keys: String): String {
    for (key in keys) {
        val value = optString(key).trim()
        if (value.isNotBlank()) return value
    }
    return ""
}

/**
 * Missing or JSONObject.NULL values become "". Other values use toString(), so a number 12 becomes
 * "12".
 */
private fun JSONObject.toStringMapWithUpperKeys(): Map<String, String> {
    val map = linkedMapOf<String, String>()
    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val value = opt(key)
        map[key.trim().uppercase(Locale.ROOT)] =
            if (value == null || value == JSONObject.NULL) "" else value.toString()
    }
    return map
}

/**
 * Blank or unrecognised text, such as "no" or "2", counts as false.
 */
private fun String.toBooleanLoose(): Boolean = when (trim().lowercase(Locale.ROOT)) {
    "true", "1", "yes", "y" -> true
    else -> false
}

/**
 * Missing text fields become "" and missing or unparsable numbers become 0.
 */
private fun JSONObject.toBusinessCustomerRecord(): BusinessCustomerRecord {
    return BusinessCustomerRecord(
        customerId = optString("customerId").trim(),
        customerName = optString("customerName").trim(),
        phone = optString("phone").trim(),
        address = optString("address").trim(),
        updatedAt = optLong("updatedAt", 0L)
    )
}

private fun JSONArray?.toBusinessCustomers(): List<BusinessCustomerRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (i in 0 until length()) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            val obj = optJSONObject(i) ?: continue
            add(obj.toBusinessCustomerRecord())
        }
    }
}

private fun JSONObject.toBusinessProductRecord(): BusinessProductRecord {
    return BusinessProductRecord(
        productId = optString("productId").trim(),
        productName = optString("productName").trim(),
        unit = optString("unit").trim(),
        price = optLong("price", 0L),
        stockQty = optLong("stockQty", 0L),
        updatedAt = optLong("updatedAt", 0L)
    )
}

private fun JSONArray?.toBusinessProducts(): List<BusinessProductRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (i in 0 until length()) {
            val obj = optJSONObject(i) ?: continue
            add(obj.toBusinessProductRecord())
        }
    }
}

private fun JSONObject.toBusinessSaleRecord(): BusinessSaleRecord {
    return BusinessSaleRecord(
        saleId = optString("saleId").trim(),
        customerId = optString("customerId").trim(),
        customerName = optString("customerName").trim(),
        totalAmount = optLong("totalAmount", 0L),
        createdAt = optLong("createdAt", 0L),
        inputByUsername = optString("inputByUsername").trim()
    )
}

private fun JSONArray?.toBusinessSales(): List<BusinessSaleRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (i in 0 until length()) {
            val obj = optJSONObject(i) ?: continue
            add(obj.toBusinessSaleRecord())
        }
    }
}
