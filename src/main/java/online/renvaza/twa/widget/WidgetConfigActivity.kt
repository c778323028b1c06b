/*
 * Configuration screen shown when a widget is placed. It stores a token and an asset list under
 * this widget's id in the shared preferences, then redraws the widget in the background and
 * reports success with the id. The result starts as cancelled, so leaving without Save reports
 * failure to the host.
 */
package online.renvaza.twa.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlin.concurrent.thread
import online.renvaza.twa.R

/** تنظیم نما هنگام قرار دادن ویجت: توکن (نشست) و مجموعه‌ٔ دارایی‌های سفارشی. */
class WidgetConfigActivity : Activity() {

    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // Set before anything else so that every early exit, including the missing-id case below,
        // returns cancelled.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.widget_config)
        widgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return }

        val p = prefs(this)
        val tokenInput = findViewById<EditText>(R.id.cfgToken)
        val assetsInput = findViewById<EditText>(R.id.cfgAssets)
        // The per-widget token comes first, then the shared "token", then empty; this is the same
        // order `widgetToken` reads them.
        tokenInput.setText(p.getString("token_$widgetId", p.getString("token", "")))
        assetsInput.setText(p.getString("assets_$widgetId", "usd,usdt_irt,eur,gold18,gold24,coin,btc,eth"))
        findViewById<TextView>(R.id.cfgHint).setText("\u062a\u0648\u06a9\u0646 \u0631\u0627 \u0627\u0632 widget-host.example \u2192 \u067e\u0646\u0644 \u06a9\u0627\u0631\u0628\u0631 \u2192 \u0648\u06cc\u062c\u062a \u06af\u0648\u0634\u06cc \u06a9\u067e\u06cc \u06a9\u0646.")

        findViewById<Button>(R.id.cfgSave).setOnClickListener {
            val tok = tokenInput.text.toString().trim()
            // Saving also overwrites the shared "token", which widgets without their own entry
            // fall back to. A blank entry is stored as "" rather than removed, so for token views
            // `renderOne` treats it as blank and draws the locked layout.
            p.edit().putString("token_$widgetId", tok).putString("token", tok)
                .putString("assets_$widgetId", assetsInput.text.toString().trim()).apply()
            // تشخیص نمای مربوط به این ویجت و بازآوری فوری
            val className = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId)?.provider?.className ?: ""
            // The provider's class name is matched by its ending, so "...GoldWidget" gives GOLD;
            // missing widget info or no match falls back to CUSTOM.
            val view = ChandView.values().firstOrNull { className.endsWith(providerClass(it).simpleName) } ?: ChandView.CUSTOM
            // This runs off the main thread because `renderOne` performs a blocking network read.
            thread { WidgetRender.renderOne(applicationContext, view, widgetId) }
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            finish()
        }
    }
}
