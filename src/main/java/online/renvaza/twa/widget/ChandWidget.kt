package online.renvaza.twa.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import online.renvaza.twa.R
import org.json.JSONObject

const val ACTION_REFRESH = "online.renvaza.twa.widget.REFRESH"

// The system property widget.base points the feed at another server, such as the stand-in in stubs/.
private val BASE = System.getProperty("widget.base", "https://widget-host.example")
private const val PREFS = "chand_widget"
private val UPGRADE_URL = "$BASE/app/account"
private val OPEN_URL = "$BASE/prices"

internal val UP_TEXT = Color.parseColor("#3DDCA5")
internal val DOWN_TEXT = Color.parseColor("#FF7A8C")
private val GREEN = Color.parseColor("#22d39a")
private val RED = Color.parseColor("#ff5d75")

fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
/**
 * The per-widget token wins, and the shared "token" key is the fallback.
 */
fun widgetToken(c: Context, id: Int): String? = prefs(c).getString("token_$id", null) ?: prefs(c).getString("token", null)
fun widgetAssets(c: Context, id: Int): String? = prefs(c).getString("assets_$id", null)

/** کلاسِ ارائه‌دهندهٔ هر نما. */
fun providerClass(v: ChandView): Class<out BaseChandWidget> = when (v) {
    ChandView.SINGLE -> SingleWidget::class.java
    ChandView.MARKET -> MarketWidget::class.java
    ChandView.CUSTOM -> CustomWidget::class.java
    ChandView.GOLD -> GoldWidget::class.java
    ChandView.PORTFOLIO -> PortfolioWidget::class.java
}

/** آدرس فید سمت سرور برای یک نما؛ توکن فقط برای نماهای نیازمند توکن و دارایی‌ها فقط برای نمای سفارشی افزوده می‌شوند. */
fun feedUrl(v: ChandView, token: String?, assets: String?): String {
    val sb = StringBuilder("$BASE/api/widget?view=${v.api}")
    // The token is sent only for views that require it and only when not blank. For example,
    // CUSTOM with token "a b" and assets "usd,eth" gives
    // "…?view=custom&token=a%20b&assets=usd%2Ceth". SINGLE drops both.
    if (v.requiresToken && !token.isNullOrBlank()) sb.append("&token=").append(Uri.encode(token))
    if (v == ChandView.CUSTOM && !assets.isNullOrBlank()) sb.append("&assets=").append(Uri.encode(assets))
    return sb.toString()
}

/** رسم ویجت‌ها از فید سرور. */
object WidgetRender {
    private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    private val ROWS = intArrayOf(R.id.rowc0, R.id.rowc1, R.id.rowc2, R.id.rowc3, R.id.rowc4, R.id.rowc5)
    private val NAMES = intArrayOf(R.id.name0, R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5)
    private val PRICES = intArrayOf(R.id.price0, R.id.price1, R.id.price2, R.id.price3, R.id.price4, R.id.price5)
    private val CHGS = intArrayOf(R.id.chg0, R.id.chg1, R.id.chg2, R.id.chg3, R.id.chg4, R.id.chg5)

    fun renderLoading(c: Context, v: ChandView, id: Int) = show(c, id, status(c, v, id, "در حال بارگذاری…"))

    /**
     * Draws the widget from its feed, or the locked layout without a token or when the server
     * refuses it. A failed read draws an error state and returns false instead of throwing, since
     * onUpdate's thread catches nothing.
     */
    fun renderOne(c: Context, v: ChandView, id: Int): Boolean {
        val token = widgetToken(c, id)
        return try {
            val feed = if (v.requiresToken && token.isNullOrBlank()) null else fetch(feedUrl(v, token, widgetAssets(c, id)))
            show(c, id, if (feed == null) locked(c) else draw(c, v, id, feed))
            true
        } catch (e: Exception) {
            show(c, id, status(c, v, id, "خطا در دریافت"))
            false
        }
    }

    /** Draws every widget of the view, then throws if a read failed, so that the worker retries. */
    fun renderAll(c: Context, v: ChandView) {
        val ids = AppWidgetManager.getInstance(c).getAppWidgetIds(ComponentName(c, providerClass(v)))
        if (ids.count { !renderOne(c, v, it) } > 0) throw IOException("widget feed failed: ${v.api}")
    }

    /** The feed's JSON, or null when the server refuses the token. */
    private fun fetch(url: String): JSONObject? {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply { connectTimeout = 9000; readTimeout = 9000 }
        return try {
            if (conn.responseCode == 401 || conn.responseCode == 403) null
            else JSONObject(String(conn.inputStream.use { it.readBytes() }, Charsets.UTF_8))
        } finally { conn.disconnect() }
    }

    private fun show(c: Context, id: Int, rv: RemoteViews) = AppWidgetManager.getInstance(c).updateAppWidget(id, rv)

    private fun open(c: Context, url: String) = PendingIntent.getActivity(c, 0, Intent(Intent.ACTION_VIEW, Uri.parse(url)), FLAGS)

    private fun locked(c: Context) = RemoteViews(c.packageName, R.layout.widget_locked).apply {
        setOnClickPendingIntent(R.id.lockBtn, open(c, UPGRADE_URL))
    }

    /** The view's layout; a tap opens the site and its button refreshes this widget. */
    private fun layout(c: Context, v: ChandView, id: Int) = RemoteViews(c.packageName, when (v) {
        ChandView.SINGLE -> R.layout.widget_single
        ChandView.PORTFOLIO -> R.layout.widget_portfolio
        else -> R.layout.widget_list
    }).apply {
        setOnClickPendingIntent(R.id.widgetRoot, open(c, OPEN_URL))
        val refresh = Intent(c, providerClass(v)).setAction(ACTION_REFRESH).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        setOnClickPendingIntent(R.id.btnRefresh, PendingIntent.getBroadcast(c, id, refresh, FLAGS))
    }

    private fun status(c: Context, v: ChandView, id: Int, text: String) = layout(c, v, id).apply {
        setTextViewText(when (v) { ChandView.SINGLE -> R.id.sName; ChandView.PORTFOLIO -> R.id.pTotal; else -> R.id.tvUpdated }, text)
    }

    private fun draw(c: Context, v: ChandView, id: Int, f: JSONObject) = layout(c, v, id).apply {
        when (v) {
            ChandView.SINGLE -> row(f.getJSONArray("items").getJSONObject(0), R.id.sName, R.id.sPrice, R.id.sChg)
            ChandView.PORTFOLIO -> {
                val pnl = f.getDouble("pnl")
                setTextViewText(R.id.pTotal, num(f.getDouble("total")))
                setTextColor(R.id.pPnl, if (pnl < 0) RED else GREEN)
                setTextViewText(R.id.pPnl, (if (pnl < 0) "" else "+") + num(pnl))
            }
            else -> {
                setTextViewText(R.id.tvTitle, f.getString("title"))
                setTextViewText(R.id.tvUpdated, f.getString("updated"))
                val items = f.getJSONArray("items")
                for (i in 0 until minOf(items.length(), ROWS.size)) {
                    setViewVisibility(ROWS[i], View.VISIBLE)
                    row(items.getJSONObject(i), NAMES[i], PRICES[i], CHGS[i])
                }
            }
        }
    }

    /** A rise and a fall are told apart by the change's colour and chip. */
    private fun RemoteViews.row(item: JSONObject, name: Int, price: Int, chg: Int) {
        val change = item.getDouble("change")
        setTextViewText(name, item.getString("name"))
        setTextViewText(price, num(item.getDouble("price")))
        setTextColor(chg, if (change < 0) DOWN_TEXT else UP_TEXT)
        setInt(chg, "setBackgroundResource", if (change < 0) R.drawable.chip_down else R.drawable.chip_up)
        setTextViewText(chg, (if (change < 0) "" else "+") + num(change) + "%")
    }

    private fun num(d: Double): String = DecimalFormat("#,##0.##").format(d)
}
