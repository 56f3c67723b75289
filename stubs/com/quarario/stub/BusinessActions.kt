// STAND-IN: the shop (business) actions of the stand-in backend: each organisation's customers,
// products with their stock, and sales, which take the sold quantities off the stock.
package com.quarario.stub

import org.json.JSONObject

object BusinessActions {
    private class Shop {
        val customers = linkedMapOf<String, JSONObject>()
        val products = linkedMapOf<String, JSONObject>()
        val sales = mutableListOf<JSONObject>()
    }

    private val shops = mutableMapOf<String, Shop>()
    private var nextNumber = 1

    fun register(actions: MutableMap<String, StubAction>) {
        actions["upsertBusinessCustomer"] = handled(::upsertCustomer)
        actions["listBusinessCustomers"] = handled { success().put("customers", shopOf(it).customers.values.toList().toJsonArray()) }
        actions["upsertBusinessProduct"] = handled(::upsertProduct)
        actions["listBusinessProducts"] = handled { success().put("products", shopOf(it).products.values.toList().toJsonArray()) }
        actions["createBusinessSale"] = handled(::createSale)
        actions["listBusinessSales"] = handled { request ->
            val limit = request.optInt("limit", 50).coerceAtLeast(1)
            success().put("sales", shopOf(request).sales.sortedByDescending { it.optLong("createdAt") }.take(limit).toJsonArray())
        }
    }

    private fun shopOf(request: JSONObject): Shop = shops.getOrPut(request.required("organizationId")) { Shop() }

    /**
     * A known id is replaced with what was sent. The app's forms send a blank id, so a blank id
     * takes the record of the same name (in any case), or else makes a new one.
     */
    private fun upsertCustomer(request: JSONObject): JSONObject {
        val shop = shopOf(request)
        val id = request.optString("customerId").trim()
            .ifBlank { shop.customers.idOfName("customerName", request.required("customerName")) ?: "CUST-${nextNumber++}" }
        val customer = JSONObject()
            .put("customerId", id)
            .put("customerName", request.required("customerName"))
            .put("phone", request.optString("phone").trim())
            .put("address", request.optString("address").trim())
            .put("updatedAt", System.currentTimeMillis())
        shop.customers[id] = customer
        return success("Pelanggan disimpan.").put("customer", customer.copy())
    }

    private fun upsertProduct(request: JSONObject): JSONObject {
        val shop = shopOf(request)
        val id = request.optString("productId").trim()
            .ifBlank { shop.products.idOfName("productName", request.required("productName")) ?: "PRD-${nextNumber++}" }
        if (request.optLong("price") < 0 || request.optLong("stockQty") < 0) refuse("Harga dan stok tidak boleh negatif.")
        val product = JSONObject()
            .put("productId", id)
            .put("productName", request.required("productName"))
            .put("unit", request.optString("unit").trim())
            .put("price", request.optLong("price"))
            .put("stockQty", request.optLong("stockQty"))
            .put("updatedAt", System.currentTimeMillis())
        shop.products[id] = product
        return success("Produk disimpan.").put("product", product.copy())
    }

    private fun Map<String, JSONObject>.idOfName(field: String, name: String): String? =
        entries.firstOrNull { it.value.optString(field).equals(name.trim(), ignoreCase = true) }?.key

    /** Every item needs a known product with enough stock; a unit price of 0 takes the product's price. */
    private fun createSale(request: JSONObject): JSONObject {
        val shop = shopOf(request)
        val customerId = request.optString("customerId").trim()
        val customer = if (customerId.isBlank()) null else shop.customers[customerId] ?: refuse("Pelanggan $customerId tidak ditemukan.")
        val items = request.arrayField("items").objects()
        if (items.isEmpty()) refuse("Item penjualan wajib diisi.")
        val lines = items.map { item ->
            val product = shop.products[item.optString("productId").trim()] ?: refuse("Produk ${item.optString("productId")} tidak ditemukan.")
            val qty = item.optLong("qty")
            if (qty <= 0) refuse("Jumlah item harus lebih dari 0.")
            if (qty > product.optLong("stockQty")) refuse("Stok ${product.optString("productName")} tidak cukup.")
            Triple(product, qty, item.optLong("unitPrice").takeIf { it > 0 } ?: product.optLong("price"))
        }
        val now = System.currentTimeMillis()
        lines.forEach { (product, qty, _) -> product.put("stockQty", product.optLong("stockQty") - qty).put("updatedAt", now) }
        val sale = JSONObject()
            .put("saleId", "SALE-${nextNumber++}")
            .put("customerId", customerId)
            .put("customerName", customer?.optString("customerName").orEmpty())
            .put("totalAmount", lines.sumOf { (_, qty, price) -> qty * price })
            .put("createdAt", now)
            .put("inputByUsername", request.optString("requestedByUsername").trim())
        shop.sales.add(sale)
        return success("Penjualan dicatat.").put("sale", sale.copy())
    }
}
