package com.quarario.app.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget's list its rows.
 */
class PresensiWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = PresensiWidgetFactory(applicationContext)
}
