/*
 * Periodic WorkManager job that redraws every widget of the view named by its "view" input. A
 * missing or unknown name ends in success, so nothing is retried, while a failed feed read in
 * `renderAll` asks for a retry.
 */
package online.renvaza.twa.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** بازآوریِ دوره‌ایِ همهٔ ویجت‌های یک نما (WorkManager). */
class ChandWidgetWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val view = ChandView.of(inputData.getString("view")) ?: return Result.success()
        return try { WidgetRender.renderAll(applicationContext, view); Result.success() }
        catch (e: Exception) { Result.retry() }
    }
}
