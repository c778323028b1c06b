/*
 * Runs an in-app purchase opened by a link whose query carries sku and payload. A background
 * thread fetches the server config (public key and product SKUs), then IabHelper setup runs on the
 * UI thread. After setup, owned purchases for the configured SKUs and the requested one are posted
 * to the verify endpoint, and each one the server accepts is consumed before the purchase flow
 * launches. A finished purchase is verified and consumed the same way, and every failure path
 * shows a toast and finishes the activity.
 */
package online.renvaza.twa.billing

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import ir.melderel.billingclient.IabHelper
import ir.melderel.billingclient.util.IabResult
import ir.melderel.billingclient.util.Purchase
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

class BillingActivity : Activity() {
  // The system property billing.base points at another server, such as the stand-in in stubs/.
  private val base = System.getProperty("billing.base", "https://service.example")
  /**
   * Set in startBilling; each async callback returns early when it is null.
   */
  private var helper: IabHelper? = null
  private var payload: String? = null
  private var sku: String? = null
  /**
   * Keeps the purchase flow to at most one launch per activity instance.
   */
  private var launched = false
  private var knownSkus: List<String> = emptyList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    try {
      val data = intent?.data
      sku = data?.getQueryParameter("sku")
      payload = data?.getQueryParameter("payload")
    } catch (_: Throwable) {}
    // A blank or missing payload ends the activity before any network call, but a missing sku is
    // allowed and later means only reconciliation runs.
    if (payload.isNullOrBlank()) { toast("درخواست خرید نامعتبر است"); finish(); return }

    toast("در حال اتصال به مایکت…")
    thread {
      val cfg = fetchConfig()
      val pubKey = cfg?.optString("publicKey") ?: ""
      val prod = cfg?.optJSONArray("products")
      // optString yields an empty string for an entry without sku, so such entries are kept; a
      // failed config fetch gives an empty list.
      knownSkus = if (cfg != null && prod != null) (0 until prod.length()).mapNotNull { prod.optJSONObject(it)?.optString("sku") } else emptyList()
      runOnUiThread { startBilling(pubKey) }
    }
  }

  private fun startBilling(publicKey: String) {
    try {
      val h = IabHelper(this, publicKey)
      helper = h
      h.enableDebugLogging(false)
      h.startSetup(IabHelper.OnIabSetupFinishedListener { res ->
        if (res?.isSuccess == true) reconcileThenBuy() else fail("اتصال به مایکت ناموفق بود" + msg(res))
      })
    } catch (_: Throwable) {
      fail("خطا در راه‌اندازی خرید")
    }
  }

  // Verifies and consumes purchases that are still owned before starting a new purchase
  private fun reconcileThenBuy() {
    val h = helper ?: return
    try {
      // Example: knownSkus [a, b] and sku b give [a, b], so the requested item is queried once.
      val toQuery = (knownSkus + listOfNotNull(sku)).distinct()
      h.queryInventoryAsync(true, toQuery, IabHelper.QueryInventoryFinishedListener { res, inv ->
        if (helper == null) return@QueryInventoryFinishedListener
        val owned = try {
          if (res?.isSuccess == true && inv != null) toQuery.mapNotNull { inv.getPurchase(it) } else emptyList()
        } catch (_: Throwable) { emptyList() }
        // A failed query is treated like an empty inventory and goes straight to the purchase
        // step.
        if (owned.isEmpty()) { buyRequested(); return@QueryInventoryFinishedListener }
        thread {
          // postVerify blocks on the network, so this runs off the UI thread; a purchase the
          // server rejects stays unconsumed.
          owned.forEach { p -> if (postVerify(p)) consumeOnMain(p) }
          runOnUiThread { buyRequested() }
        }
      })
    } catch (_: Throwable) { buyRequested() }
  }

  fun buyRequested() {
    val h = helper ?: return
    val s = sku
    // A link without sku only reconciles existing purchases and closes.
    if (s.isNullOrBlank()) { toast("بررسی خریدها انجام شد"); finish(); return }
    if (launched) return
    launched = true
    try {
      h.launchPurchaseFlow(this, s, IabHelper.OnIabPurchaseFinishedListener { res, purchase ->
        if (helper == null) return@OnIabPurchaseFinishedListener
        if (res?.isSuccess == true && purchase != null) {
          toast("در حال تأیید خرید…")
          thread {
            val ok = postVerify(purchase)
            if (ok) { consumeOnMain(purchase); runOnUiThread { toast("اشتراک پلاس فعال شد ✅"); finish() } }
            else runOnUiThread {
              AlertDialog.Builder(this)
                .setMessage("پرداخت انجام شد اما تأیید سرور ناموفق بود. اگر پلن فعال نشد، اپ را باز کنید تا دوباره تلاش شود.")
                .setPositiveButton("باشه") { _, _ -> finish() }
                .setOnDismissListener { finish() }
                .show()
            }
          }
        } else {
          // Cancellation gets its own message, while other results append the library message
          // through msg.
          if (res?.response == IabHelper.IABHELPER_USER_CANCELLED) fail("خرید لغو شد") else fail("خرید ناموفق بود" + msg(res))
        }
      }, payload)
    } catch (_: Throwable) { fail("امکان شروع خرید نبود") }
  }

  /**
   * Callers run on worker threads, so the consume is posted to the UI thread, and its result is
   * ignored.
   */
  fun consumeOnMain(p: Purchase) {
    runOnUiThread {
      try { this.helper?.consumeAsync(p, IabHelper.OnConsumeFinishedListener { _, _ -> }) } catch (_: Throwable) {}
    }
  }

  private fun fetchConfig(): JSONObject? = try { JSONObject(httpGet("$base/api/billing/melderel/config")) } catch (_: Throwable) { null }

  fun postVerify(p: Purchase): Boolean = try {
    // Null purchase fields are sent as empty strings, and the link payload is used only when
    // developerPayload is null.
    val body = JSONObject()
      .put("sku", p.sku)
      .put("token", p.token ?: "")
      .put("orderId", p.orderId ?: "")
      .put("payload", p.developerPayload ?: payload ?: "")
      .put("originalJson", p.originalJson ?: "")
      .put("signature", p.signature ?: "")
      .toString()
    // Any exception, or a reply without ok set to true, counts as not verified.
    JSONObject(httpPost("$base/api/billing/melderel/verify", body)).optBoolean("ok", false)
  } catch (_: Throwable) { false }

  private fun httpGet(url: String): String {
    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
      connectTimeout = 9000; readTimeout = 9000; setRequestProperty("Accept", "application/json"); setRequestProperty("User-Agent", "example-app")
    }
    // HttpURLConnection throws on a non-2xx response here, so fetchConfig returns null.
    return try { String(conn.inputStream.use { it.readBytes() }, Charsets.UTF_8) } finally { conn.disconnect() }
  }

  private fun httpPost(url: String, json: String): String {
    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
      requestMethod = "POST"; connectTimeout = 12000; readTimeout = 12000; doOutput = true
      setRequestProperty("Content-Type", "application/json"); setRequestProperty("Accept", "application/json"); setRequestProperty("User-Agent", "example-app")
    }
    return try {
      conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
      val code = conn.responseCode
      // errorStream can be null, giving an empty body that makes postVerify's JSON parse throw and
      // return false.
      val stream = if (code in 200..299) conn.inputStream else conn.errorStream
      String(stream?.readBytes() ?: byteArrayOf(), Charsets.UTF_8)
    } finally { conn.disconnect() }
  }

  /**
   * Example: message timeout becomes " (timeout)" appended to the toast, while a null result adds
   * nothing.
   */
  private fun msg(r: IabResult?) = r?.message?.let { " ($it)" } ?: ""
  private fun fail(text: String) { toast(text); finish() }
  fun toast(text: String) { try { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() } catch (_: Throwable) {} }
  /**
   * Clearing helper makes Melderel callbacks that arrive after destroy return early.
   */
  override fun onDestroy() { super.onDestroy(); try { helper?.dispose() } catch (_: Throwable) {}; helper = null }
}
