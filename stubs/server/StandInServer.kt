/*
 * Stand-in for the site's widget feed (/api/widget) and the app's billing server
 * (/api/billing/melderel/config and /verify), which can't be had here. Every answer is computed from
 * the request and data.properties beside this file. The app reaches it through the system
 * properties widget.base and billing.base (README).
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Properties
import org.json.JSONArray
import org.json.JSONObject

object StandInServer {
    private val data = Properties().apply { File("stubs/server/data.properties").reader().use { load(it) } }

    /** Serves on 127.0.0.1 at the port (0: a free one) until stopped. */
    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/api/widget") { answer(it) { widget(query(it)) } }
        createContext("/api/billing/melderel/config") { answer(it) { config() } }
        createContext("/api/billing/melderel/verify") { answer(it) { verify(JSONObject(it.requestBody.reader().readText())) } }
        start()
    }

    @JvmStatic fun main(args: Array<String>) {
        println("Serving on http://127.0.0.1:" + start(args.firstOrNull()?.toInt() ?: 8080).address.port)
    }

    /** A view's rows, or a portfolio's total and profit or loss; null refuses the token. */
    private fun widget(q: Map<String, String>): JSONObject? {
        val view = q["view"]
        val (title, assets) = data.getProperty("view.$view").split("|")
        val holdings = data.getProperty("token.${q["token"]}")
        if (view in list("token.views") && holdings == null) return null
        val out = JSONObject().put("title", title).put("updated", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")))
        if (view == "portfolio") {
            var total = 0.0
            var pnl = 0.0
            for (holding in holdings.split(",")) {
                val (asset, amount) = holding.split(":")
                val (price, change) = price(asset)!!
                val value = amount.toDouble() * price
                total += value
                pnl += value - value / (1 + change / 100)
            }
            return out.put("total", total).put("pnl", pnl)
        }
        val items = JSONArray()
        for (asset in (if (view == "custom") q["assets"] ?: "" else assets).split(",")) {
            price(asset)?.let { (price, change) -> items.put(JSONObject().put("name", asset).put("price", price).put("change", change)) }
        }
        return out.put("items", items)
    }

    private fun config() = JSONObject().put("products", JSONArray(list("billing.skus").map { JSONObject().put("sku", it) }))

    /** A purchase is good when its sku is offered, it has a token and the request gave a payload. */
    private fun verify(p: JSONObject) = JSONObject().put("ok", p.optString("sku") in list("billing.skus")
        && p.optString("token").isNotEmpty() && p.optString("payload").isNotEmpty())

    /** An asset's price and its change in percent, or null when it has none. */
    private fun price(asset: String) = data.getProperty("price.$asset")?.split(" ")?.map { it.toDouble() }

    private fun list(key: String) = data.getProperty(key, "").split(",")

    private fun query(ex: HttpExchange) = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    /** 200 with the answer, 401 when it refuses the token, 400 when the request can't be read. */
    private fun answer(ex: HttpExchange, handler: () -> JSONObject?) {
        var code = 200
        val out = try {
            handler() ?: JSONObject().put("error", "token refused").also { code = 401 }
        } catch (e: Exception) {
            code = 400
            JSONObject().put("error", e.toString())
        }
        val body = out.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
