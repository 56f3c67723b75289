package com.quarario.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.widget.RemoteViews
import com.quarario.app.R

/**
 * Builds the widget's views and redraws every placed widget after attendance changes.
 */
object PresensiWidgetUpdater {
    private const val ACTION_OPEN_STAFF_ATTENDANCE = "com.quarario.app.action.OPEN_STAFF_ATTENDANCE"
    private const val EXTRA_OPEN_STAFF_ATTENDANCE = "open_staff_attendance"
    private const val ACTION_OPEN_PRAYER_ATTENDANCE = "com.quarario.app.action.OPEN_PRAYER_ATTENDANCE"
    private const val EXTRA_OPEN_PRAYER_ATTENDANCE = "open_prayer_attendance"
    private const val HEATMAP_CELL = 24
    private const val HEATMAP_GAP = 6
    private const val HEATMAP_STEP = HEATMAP_CELL + HEATMAP_GAP

    fun refreshAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        val ids = manager.getAppWidgetIds(ComponentName(context, PresensiWidgetProvider::class.java))
        if (ids.isEmpty()) return
        update(context, manager, ids)
        // The list rows come from PresensiWidgetFactory, which reloads on this call.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.presensi_widget_list)
    }

    fun update(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        val prayerHeatmap = prayerHeatmap(
            PresensiWidgetFactory(context).run { onDataSetChanged(); prayerDays(7).also { onDestroy() } }
        )
        appWidgetIds.forEach { appWidgetId ->
            // The data URI makes each widget's adapter intent distinct, so every widget gets its
            // own factory.
            val adapterIntent = Intent(context, PresensiWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            val views = RemoteViews(context.packageName, R.layout.widget_presensi).apply {
                setImageViewBitmap(R.id.presensi_widget_prayer_heatmap, prayerHeatmap)
                setRemoteAdapter(R.id.presensi_widget_list, adapterIntent)
                setEmptyView(R.id.presensi_widget_list, R.id.presensi_widget_empty)
                setOnClickPendingIntent(
                    R.id.presensi_widget_button,
                    openAppIntent(context, ACTION_OPEN_STAFF_ATTENDANCE, EXTRA_OPEN_STAFF_ATTENDANCE, 0)
                )
                setOnClickPendingIntent(
                    R.id.presensi_widget_prayer_button,
                    openAppIntent(context, ACTION_OPEN_PRAYER_ATTENDANCE, EXTRA_OPEN_PRAYER_ATTENDANCE, 1)
                )
                // Rows fill in their own intent on this template, so it must stay mutable.
                setPendingIntentTemplate(
                    R.id.presensi_widget_list,
                    openAppIntent(context, ACTION_OPEN_STAFF_ATTENDANCE, EXTRA_OPEN_STAFF_ATTENDANCE, 2, PendingIntent.FLAG_MUTABLE)
                )
            }
            manager.updateAppWidget(appWidgetId, views)
        }
    }

    /** One square cell a day, oldest first: green for a day with a prayer record, grey for one without. */
    private fun prayerHeatmap(days: List<Boolean>): Bitmap {
        val bitmap = Bitmap.createBitmap(days.size * HEATMAP_STEP - HEATMAP_GAP, HEATMAP_CELL, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        days.forEachIndexed { index, recorded ->
            paint.color = if (recorded) 0xFF2E7D32.toInt() else 0xFFE0E0E0.toInt()
            val left = (index * HEATMAP_STEP).toFloat()
            canvas.drawRect(left, 0f, left + HEATMAP_CELL, HEATMAP_CELL.toFloat(), paint)
        }
        return bitmap
    }

    /**
     * MainActivity's intent filters take these actions; the package keeps the intent inside the
     * app.
     */
    private fun openAppIntent(
        context: Context,
        action: String,
        extra: String,
        requestCode: Int,
        mutability: Int = PendingIntent.FLAG_IMMUTABLE
    ): PendingIntent {
        val intent = Intent(action).apply {
            setPackage(context.packageName)
            putExtra(extra, true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or mutability
        )
    }
}
