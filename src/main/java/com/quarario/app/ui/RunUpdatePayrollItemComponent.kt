/*
 * Sends one edited payroll component to the repository as a single-element JSON components array
 * and records the outcome as the payroll status message in the UI state. When the update succeeds,
 * it reloads both the run's detail and the run list.
 */
package com.quarario.app.ui

import kotlinx.coroutines.flow.update

import org.json.JSONArray
import org.json.JSONObject

suspend fun FinanceViewModel.runUpdatePayrollItemComponent(componentCode: String, amount: Long, description: String, payrollRunId: String, username: String) {
        val componentPayload = JSONObject().apply {
            put(
                "components",
                JSONArray().apply {
                    put(
                        JSONObject().apply {
                            // The code is normalised, and a negative amount is sent as 0, so -500
                            // becomes 0.
                            put("componentCode", componentCode.trim().uppercase())
                            put("amount", amount.coerceAtLeast(0L))
                            put("description", description.trim())
                        }
                    )
                }
            )
        }.toString()

        val result = repository.updatePayrollRunItem(
            payrollRunId = payrollRunId,
            username = username,
            itemPayloadJson = componentPayload,
            requestedByUsername = _uiState.value.currentUsername.trim().ifBlank { "android-payroll" },
            requestedByRole = _uiState.value.currentUserRole?.name.orEmpty().ifBlank { "ADMIN" }
        )
        _uiState.update {
            it.copy(
                payrollStatusMessage = result.message.ifBlank {
                    if (result.success) "Payroll item diperbarui." else "Gagal memperbarui payroll item."
                }
            )
        }
        // Both reloads are skipped on failure, so the shown data stays as it was.
        if (result.success) {
            getPayrollRunDetail(payrollRunId)
            listPayrollRuns()
        }
    }
