package online.renvaza.twa.widget

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri

const val ACTION_REFRESH = "online.renvaza.twa.widget.REFRESH"

private const val BASE = "https://widget-host.example"
private const val PREFS = "chand_widget"
private const val UPGRADE_URL = "$BASE/app/account"
private const val OPEN_URL = "$BASE/prices"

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
