/*
 * Base provider for the home-screen widgets, where each subclass supplies only `view`; that value
 * picks the feed, the unique work name and the worker's input. `onUpdate` first draws a loading
 * state and then (re)schedules the periodic job. It then fetches on a background thread, kept
 * alive by `goAsync`. The refresh broadcast redraws one widget or the whole view the same way, and
 * `onDisabled` cancels the job by the name that `schedule` uses.
 */
package online.renvaza.twa.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * هر ویجت فقط نمای (View) خود را تعریف می‌کند.
 */
abstract class BaseChandWidget : AppWidgetProvider() {
    abstract val view: ChandView

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        // حالت «در حال بارگذاری» فوری
        ids.forEach { WidgetRender.renderLoading(context, view, it) }
        // Because the policy is UPDATE, calling this on every update keeps one job per view name
        // rather than adding duplicates.
        schedule(context)
        // واکشی آنی در پس‌زمینه (پشت goAsync)
        val pending = goAsync()
        // `goAsync` keeps the broadcast alive past `onUpdate`, and `finish` sits in `finally` so
        // it runs even if rendering throws.
        thread {
            try { ids.forEach { WidgetRender.renderOne(context, view, it) } }
            finally { pending.finish() }
        }
    }

    override fun onEnabled(context: Context) { schedule(context) }

    override fun onDisabled(context: Context) {
        // This name must match the one in `schedule`, or the job keeps running after the last
        // widget is removed.
        WorkManager.getInstance(context).cancelUniqueWork("chand-widget-${view.api}")
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == ACTION_REFRESH) {
            // A value of -1 means the intent carried no widget id, so every widget of this view is
            // redrawn.
            val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            val pending = goAsync()
            thread {
                try {
                    if (id != -1) WidgetRender.renderOne(context, view, id)
                    else WidgetRender.renderAll(context, view)
                } finally { pending.finish() }
            }
        }
    }

    private fun schedule(context: Context) {
        // The job runs every 30 minutes while a network is connected, and it passes `view.api` as
        // "view", which the worker maps back through `ChandView.of`.
        val req = PeriodicWorkRequest.Builder(ChandWidgetWorker::class.java, 30, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().putString("view", view.api).build())
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "chand-widget-${view.api}", ExistingPeriodicWorkPolicy.UPDATE, req)
    }
}
