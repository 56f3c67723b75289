// STAND-IN: the payroll actions of the stand-in backend: master data per school, runs generated
// from it per period, and their steps DRAFT → SUBMITTED → APPROVED → PAID (→ REVERSED).
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object PayrollActions {
    private class Master(var staffProfiles: JSONArray = JSONArray(), var componentMasters: JSONArray = JSONArray(), var updatedAtMs: Long = 0L)

    private class Run(val payrollRunId: String, val schoolId: String, val periodKey: String, var items: List<JSONObject>) {
        var status = "DRAFT"
        val createdAtMs = System.currentTimeMillis()
        var updatedAtMs = createdAtMs
        var paidAtMs = 0L
        var reversalReason = ""
    }

    private val masters = mutableMapOf<String, Master>()
    private val runs = mutableListOf<Run>()
    private var nextRunNumber = 1

    fun register(actions: MutableMap<String, StubAction>) {
        actions["getPayrollMaster"] = handled { masterAnswer(it.required("schoolId"), "") }
        actions["savePayrollMaster"] = handled(::saveMaster)
        actions["generatePayrollRun"] = handled(::generate)
        actions["listPayrollRuns"] = handled(::listRuns)
        actions["getPayrollRunDetail"] = handled { runAnswer(runOf(it), "") }
        actions["updatePayrollRunItem"] = handled(::updateItem)
        actions["submitPayrollRun"] = handled { step(it, "DRAFT", "SUBMITTED", "Payroll diajukan.") }
        actions["approvePayrollRun"] = handled { step(it, "SUBMITTED", "APPROVED", "Payroll disetujui.") }
        actions["payPayrollRun"] = handled { step(it, "APPROVED", "PAID", "Payroll dibayar.") }
        actions["reversePayrollPayment"] = handled(::reverse)
        actions["listMyPayrollSlips"] = handled(::listMySlips)
    }

    private fun masterAnswer(schoolId: String, message: String): JSONObject {
        val master = masters[schoolId] ?: Master()
        return success(message)
            .put("staffProfiles", JSONArray(master.staffProfiles.toString()))
            .put("componentMasters", JSONArray(master.componentMasters.toString()))
            .put("updatedAtMs", master.updatedAtMs)
    }

    private fun saveMaster(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        masters[schoolId] = Master(request.arrayField("staffProfiles"), request.arrayField("componentMasters"), System.currentTimeMillis())
        return masterAnswer(schoolId, "Data master payroll disimpan.")
    }

    /** One item per staff profile, its components those of the component masters with their amounts. */
    private fun buildItems(master: Master): List<JSONObject> =
        master.staffProfiles.objects().filter { it.optString("username").isNotBlank() }.map { profile ->
            val components = JSONArray()
            master.componentMasters.objects().forEach { component ->
                components.put(
                    JSONObject()
                        .put("componentCode", component.optString("componentCode").trim().uppercase())
                        .put("componentName", component.optString("componentName"))
                        .put("componentType", component.optString("componentType"))
                        .put("amount", component.optLong("amount"))
                        .put("description", "")
                )
            }
            withTotals(
                JSONObject()
                    .put("username", profile.optString("username").trim())
                    .put("staffName", profile.optString("staffName"))
                    .put("staffRole", profile.optString("staffRole"))
                    .put("paymentMethod", profile.optString("paymentMethod"))
                    .put("components", components)
            )
        }

    /** Deductions are the DEDUCTION components; every other component is earnings. */
    private fun withTotals(item: JSONObject): JSONObject {
        val components = item.optJSONArray("components")?.objects().orEmpty()
        val deductions = components.filter { it.optString("componentType") == "DEDUCTION" }.sumOf { it.optLong("amount") }
        val earnings = components.sumOf { it.optLong("amount") } - deductions
        return item.put("totalEarnings", earnings).put("totalDeductions", deductions).put("netSalary", earnings - deductions)
    }

    private fun generate(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val periodKey = request.required("periodKey")
        val master = masters[schoolId]?.takeIf { it.staffProfiles.length() > 0 }
            ?: refuse("Data karyawan payroll belum diisi.")
        val existing = runs.firstOrNull { it.schoolId == schoolId && it.periodKey == periodKey && it.status != "REVERSED" }
        if (existing == null) {
            val run = Run("PR-${nextRunNumber++}", schoolId, periodKey, buildItems(master))
            runs.add(run)
            return runAnswer(run, "Payroll periode $periodKey dibuat.")
        }
        if (existing.status != "DRAFT") refuse("Payroll periode $periodKey sudah berstatus ${existing.status}.")
        if (!request.optBoolean("overwriteDraft", false)) return runAnswer(existing, "Draft payroll periode $periodKey sudah ada.")
        existing.items = buildItems(master)
        existing.updatedAtMs = System.currentTimeMillis()
        return runAnswer(existing, "Draft payroll periode $periodKey dibuat ulang.")
    }

    private fun summary(run: Run): JSONObject =
        JSONObject()
            .put("payrollRunId", run.payrollRunId)
            .put("periodKey", run.periodKey)
            .put("status", run.status)
            .put("itemCount", run.items.size)
            .put("totalNetSalary", run.items.sumOf { it.optLong("netSalary") })
            .put("createdAtMs", run.createdAtMs)
            .put("updatedAtMs", run.updatedAtMs)
            .put("paidAtMs", run.paidAtMs)

    /** A run's summary fields at the top level of the answer, with its items. */
    private fun runAnswer(run: Run, message: String): JSONObject {
        val answer = success(message)
        val summary = summary(run)
        summary.keys().forEach { answer.put(it, summary.get(it)) }
        if (run.reversalReason.isNotBlank()) answer.put("reason", run.reversalReason)
        return answer.put("items", run.items.toJsonArray())
    }

    private fun listRuns(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val periodKey = request.optString("periodKey").trim()
        val list = runs.filter { it.schoolId == schoolId && (periodKey.isBlank() || it.periodKey == periodKey) }
            .sortedByDescending { it.updatedAtMs }
        return success().put("runs", JSONArray().also { array -> list.forEach { array.put(summary(it)) } })
    }

    private fun runOf(request: JSONObject): Run {
        val schoolId = request.required("schoolId")
        val id = request.required("payrollRunId")
        return runs.firstOrNull { it.schoolId == schoolId && it.payrollRunId == id } ?: refuse("Payroll $id tidak ditemukan.")
    }

    private fun step(request: JSONObject, from: String, to: String, message: String): JSONObject {
        val run = runOf(request)
        if (run.status != from) refuse("Payroll berstatus ${run.status}; langkah ini butuh status $from.")
        run.status = to
        run.updatedAtMs = System.currentTimeMillis()
        if (to == "PAID") run.paidAtMs = run.updatedAtMs
        return runAnswer(run, message)
    }

    /** The sent components replace those of the same code; new codes are added. */
    private fun updateItem(request: JSONObject): JSONObject {
        val run = runOf(request)
        if (run.status != "DRAFT") refuse("Hanya payroll berstatus DRAFT yang dapat diubah.")
        val username = request.required("username")
        val item = run.items.firstOrNull { it.optString("username").equals(username, ignoreCase = true) }
            ?: refuse("Karyawan $username tidak ada di payroll ini.")
        val payload = when (val value = request.opt("itemPayload")) {
            is JSONObject -> value
            is String -> runCatching { JSONObject(value) }.getOrNull() ?: refuse("itemPayload tidak valid.")
            else -> refuse("itemPayload wajib diisi.")
        }
        val definitions = masters[run.schoolId]?.componentMasters?.objects().orEmpty()
        val components = item.optJSONArray("components")?.objects().orEmpty().toMutableList()
        for (sent in payload.arrayField("components").objects()) {
            val code = sent.optString("componentCode").trim().uppercase()
            if (code.isBlank()) continue
            val old = components.firstOrNull { it.optString("componentCode") == code }
            val definition = definitions.firstOrNull { it.optString("componentCode").trim().uppercase() == code }
            val component = JSONObject()
                .put("componentCode", code)
                .put("componentName", definition?.optString("componentName") ?: old?.optString("componentName").orEmpty())
                .put("componentType", definition?.optString("componentType") ?: old?.optString("componentType").orEmpty())
                .put("amount", sent.optLong("amount").coerceAtLeast(0L))
                .put("description", sent.optString("description").trim())
            if (old == null) components.add(component) else components[components.indexOf(old)] = component
        }
        withTotals(item.put("components", components.toJsonArray()))
        run.updatedAtMs = System.currentTimeMillis()
        return runAnswer(run, "Payroll item diperbarui.")
    }

    private fun reverse(request: JSONObject): JSONObject {
        if (request.optString("requestedByRole").trim().uppercase() != "SUPER_USER") refuse("Hanya SUPER_USER yang dapat membatalkan pembayaran payroll.")
        val run = runOf(request)
        if (run.status != "PAID") refuse("Payroll berstatus ${run.status}; hanya payroll PAID yang dapat dibatalkan.")
        run.status = "REVERSED"
        run.reversalReason = request.optString("reason").trim()
        run.updatedAtMs = System.currentTimeMillis()
        return runAnswer(run, "Pembayaran payroll dibatalkan.")
    }

    private fun listMySlips(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val username = request.required("username")
        val slips = JSONArray()
        runs.filter { it.schoolId == schoolId && it.status == "PAID" }.sortedByDescending { it.periodKey }.forEach { run ->
            run.items.filter { it.optString("username").equals(username, ignoreCase = true) }.forEach { item ->
                slips.put(
                    JSONObject()
                        .put("payrollRunId", run.payrollRunId)
                        .put("periodKey", run.periodKey)
                        .put("staffName", item.optString("staffName"))
                        .put("staffUsername", item.optString("username"))
                        .put("staffRole", item.optString("staffRole"))
                        .put("totalEarnings", item.optLong("totalEarnings"))
                        .put("totalDeductions", item.optLong("totalDeductions"))
                        .put("netSalary", item.optLong("netSalary"))
                        .put("paidAtMs", run.paidAtMs)
                        .put("components", JSONArray(item.optJSONArray("components").toString()))
                )
            }
        }
        return success().put("slips", slips)
    }
}
