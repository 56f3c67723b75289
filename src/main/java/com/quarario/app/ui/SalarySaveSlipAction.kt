/*
 * Builds a salary slip for the chosen staff member from the screen's editable state and submits
 * it. Earning and deduction rows become a components JSON array and a matching definitions array.
 * A trailing row in the components array records the payment mode and the period text. Every staff
 * user is also listed with the selected payment method. The period key depends on the period mode.
 * After the four strings are handed to the create-and-sync callback, the payroll master reload is
 * requested.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.toLongOrNull

internal class SalarySaveSlipAction(
    private val selectedStaffForm: AppUserRecord?,
    private val onCreatePayrollSlipAndSync: (String, String, String, String, String) -> Unit,
    private val onLoadPayrollMaster: () -> Unit,
    private val savingSlipState: MutableState<Boolean>,
    private val pendapatan: SnapshotStateList<SlipLine>,
    private val potongan: SnapshotStateList<SlipLine>,
    private val context: Context,
    private val periodModeState: MutableState<SlipPeriodMode>,
    private val periodKeyState: MutableState<String>,
    private val periodStartDateState: MutableState<String>,
    private val periodEndDateState: MutableState<String>,
    private val selectedPaymentModeState: MutableState<String>,
    private val staffUsers: List<AppUserRecord>
) : Function0<Unit> {
    override fun invoke() {
        // With no staff chosen nothing is saved, so the saving flag stays down; once raised, the
        // screen lowers it when the save answers.
        val staff = this.selectedStaffForm ?: return
        setSavingSlip(this.savingSlipState, true)
        val componentsArr = JSONArray()
        // Earnings get codes with prefix "A" and deductions get "D", each numbered by its position
        // in its own list. Amount text that is not a whole number, such as "1.500" or blank, is
        // sent as 0, while "1500" is sent as 1500.
        this.pendapatan.forEachIndexed { index, item ->
            componentsArr.put(JSONObject().put("componentCode", toComponentCode(item.name, index, "A")).put("amount", item.amountText.toLongOrNull() ?: 0L).put("description", item.name.trim()))
        }
        this.potongan.forEachIndexed { index, item ->
            componentsArr.put(JSONObject().put("componentCode", toComponentCode(item.name, index, "D")).put("amount", item.amountText.toLongOrNull() ?: 0L).put("description", item.name.trim()))
        }
        // The readable period text differs by mode. Monthly uses only the period key. Weekly and
        // range both use the start and end dates, each with its own string template.
        val periodDetail = when (periodMode(this.periodModeState)) {
            SlipPeriodMode.MONTHLY -> this.context.getString(R.string.salary_period_detail_monthly, periodKey(this.periodKeyState))
            SlipPeriodMode.WEEKLY -> this.context.getString(R.string.salary_period_detail_weekly, periodStartDate(this.periodStartDateState), periodEndDate(this.periodEndDateState))
            SlipPeriodMode.RANGE -> this.context.getString(R.string.salary_period_detail_range, periodStartDate(this.periodStartDateState), periodEndDate(this.periodEndDateState))
        }
        val paymentMode = selectedPaymentMode(this.selectedPaymentModeState)
        // Zero-amount row that carries the payment mode and period details
        componentsArr.put(JSONObject().put("componentCode", "META_INFO_1").put("amount", 0L).put("description", "ModePembayaran=$paymentMode; PeriodeDetail=$periodDetail"))
        // The array is serialized only after all earnings, then all deductions, then the info row
        // are in, and it keeps that order.
        val componentsJson = componentsArr.toString()
        // Definitions repeat the component codes with the trimmed name and a type: ALLOWANCE for
        // earnings, DEDUCTION for deductions. The info row gets no definition.
        val definitionsArr = JSONArray()
        this.pendapatan.forEachIndexed { index, item ->
            val name = item.name.trim()
            definitionsArr.put(JSONObject().put("componentCode", toComponentCode(name, index, "A")).put("componentName", name).put("componentType", "ALLOWANCE"))
        }
        this.potongan.forEachIndexed { index, item ->
            val name = item.name.trim()
            definitionsArr.put(JSONObject().put("componentCode", toComponentCode(name, index, "D")).put("componentName", name).put("componentType", "DEDUCTION"))
        }
        val componentDefinitionsJson = definitionsArr.toString()
        val staffListJson = JSONArray()
        // Every staff user is listed, not only the selected one, and each gets the same payment
        // method derived from the selected mode. A blank full name falls back to the username.
        this.staffUsers.forEach { user ->
            staffListJson.put(JSONObject().put("username", user.username).put("staffName", user.fullName.ifBlank { user.username }).put("staffRole", user.role.name).put("paymentMethod", normalizePaymentMethodForServer(selectedPaymentMode(this.selectedPaymentModeState))))
        }
        val staffListJsonStr = staffListJson.toString()
        // Weekly and range slips are keyed by the year-month of their start date
        val periodKeyToSave = when (periodMode(this.periodModeState)) {
            // A monthly key is the typed key with surrounding spaces removed. For the other modes,
            // an empty start date gives an empty key.
            SlipPeriodMode.MONTHLY -> periodKey(this.periodKeyState).trim()
            SlipPeriodMode.WEEKLY, SlipPeriodMode.RANGE -> periodStartDate(this.periodStartDateState).take(7)
        }
        // The selected staff username goes in as its own argument, apart from the full staff list.
        // The payroll master reload is requested as soon as this call returns.
        this.onCreatePayrollSlipAndSync(periodKeyToSave, staff.username, componentsJson, staffListJsonStr, componentDefinitionsJson)
        this.onLoadPayrollMaster()
    }
}
