/*
 * On each system widget update, passes the ids straight to PresensiWidgetUpdater.update, which
 * builds and pushes the views for every id.
 */
package com.quarario.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

class PresensiWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        PresensiWidgetUpdater.update(context, appWidgetManager, appWidgetIds)
    }
}
