/*
 * Draws a ring chart of income against expense, for use as a Compose draw lambda. When both values
 * are zero it draws a grey full ring; otherwise it draws an income arc followed by an expense arc.
 */
package com.quarario.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class CashflowCircleDrawer(
    private val income: Long,
    private val expense: Long,
    private val total: Long,
    private val incomeColor: Color,
    private val expenseColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) = with(drawScope) {
        // Ring thickness is 18% of the shorter side, so a 200px box gets a 36px stroke.
        val strokePx = size.minDimension * 0.18f

        if (income == 0L && expense == 0L) {
            drawArc(
                color = Color(0xFFD0D7DE),
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                style = Stroke(width = strokePx)
            )
        } else {
            // Income's share of total in degrees: income 300 with total 1000 gives 108°.
            val incomeSweep = income.toFloat() / total.toFloat() * 360f
            // Starting at -90° puts the income arc's start at the top of the circle.
            drawArc(
                color = incomeColor,
                startAngle = -90f,
                sweepAngle = incomeSweep,
                useCenter = false,
                style = Stroke(width = strokePx)
            )
            // The expense arc starts where the income arc ends and fills the rest of the ring, so
            // 108° of income leaves it starting at 18° and sweeping 252°.
            drawArc(
                color = expenseColor,
                startAngle = -90f + incomeSweep,
                sweepAngle = 360f - incomeSweep,
                useCenter = false,
                style = Stroke(width = strokePx)
            )
        }
    }
}
