/*
 * Tests the home-screen widgets under Robolectric. Each test binds ids to a provider on the shadow
 * AppWidgetManager and stores each widget's token and assets in prefs. It then sends the provider
 * a broadcast and polls the views the shadow holds until the render thread has filled in their
 * last field. Before each test, WorkManager and the startup initializer are reset and started
 * again from InitializationProvider. That way, unique periodic work and one-time workers from
 * earlier tests are not seen again. All feed data comes from the StandIn server, and StandIn.down
 * is used to force fetch failures.
 */
package online.renvaza.twa.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import online.renvaza.twa.R
import online.renvaza.twa.StandIn
import online.renvaza.twa.StandIn.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets a test bind widget ids without a host and read back the view last drawn for
     * each id.
     */
    private val mgr = shadowOf(AppWidgetManager.getInstance(ctx))
    /**
     * bind hands out 1, 2, 3… per test, so widgets in one test never share the token_ and assets_
     * prefs keys.
     */
    private var nextId = 1

    @Before fun start() {
        StandIn.start()
        // WorkManager outlives a test's application: drop it, then start it as the host does, from
        // the manifest's InitializationProvider.
        listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance",
            AppInitializer::class.java to "sInstance").forEach { (type, field) ->
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Creating the provider with the androidx.startup authority runs the initializers, so
        // WorkManager starts as it does in the app.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "online.renvaza.twa.androidx-startup")
    }

    /**
     * Returns the new id. A null token or assets is passed to putString, which treats null as
     * removing the key, so that widget has no such value.
     */
    private fun bind(provider: Class<*>, token: String? = null, assets: String? = null) = nextId++.also {
        mgr.addBoundWidget(it, AppWidgetProviderInfo().apply { this.provider = ComponentName(ctx, provider) })
        prefs(ctx).edit().putString("token_$it", token).putString("assets_$it", assets).apply()
    }

    private fun send(provider: Class<*>, action: String, vararg ids: Int) {
        // The data keeps Robolectric from handing it to every provider whose filter takes the action.
        ctx.sendBroadcast(Intent(action, Uri.parse("widget:")).setComponent(ComponentName(ctx, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        // Idling the main looper makes the provider's onReceive run before send returns. Drawing
        // may still go on elsewhere, which is why the tests call drawn.
        ShadowLooper.idleMainLooper()
    }

    private fun view(id: Int, res: Int) = mgr.getViewFor(id)?.findViewById<TextView>(res)
    /**
     * If the view is missing, this gives the string "null" and not null, because toString on a
     * null receiver returns "null".
     */
    private fun text(id: Int, res: Int) = view(id, res)?.text.toString()
    /** Waits for the render thread's last field. */
    private fun drawn(vararg ids: Int, last: Int) = await { ids.all { view(it, last)?.text?.isNotEmpty() == true } }
    /**
     * Relies on name0, name1… being consecutive ids, so name0 + i is row i. The row's visibility
     * is read from the name view's parent.
     */
    private fun row(id: Int, i: Int) = (view(id, R.id.name0 + i)!!.parent as View).visibility
    private fun work() = WorkManager.getInstance(ctx)

    @Test fun eachViewIsDrawnFromItsFeed() {
        val single = bind(SingleWidget::class.java)
        val market = bind(MarketWidget::class.java)
        val custom = bind(CustomWidget::class.java, "demo-token", "btc,zzz,eth")
        val portfolio = bind(PortfolioWidget::class.java, "demo-token")
        send(SingleWidget::class.java, ACTION_APPWIDGET_UPDATE, single)
        send(MarketWidget::class.java, ACTION_APPWIDGET_UPDATE, market)
        send(CustomWidget::class.java, ACTION_APPWIDGET_UPDATE, custom)
        send(PortfolioWidget::class.java, ACTION_APPWIDGET_UPDATE, portfolio)
        drawn(single, last = R.id.sChg)
        // The same feed row as market's first line, usd at 58,200 with +0.8%, shown with thousands
        // separators and a signed percent.
        assertEquals(listOf("usd", "58,200", "+0.8%"), listOf(R.id.sName, R.id.sPrice, R.id.sChg).map { text(single, it) })
        assertEquals(UP_TEXT, view(single, R.id.sChg)!!.currentTextColor)

        drawn(market, last = R.id.chg4)
        assertEquals("بازار", text(market, R.id.tvTitle))
        assertEquals("eur -0.4%", text(market, R.id.name1) + " " + text(market, R.id.chg1))
        assertEquals(DOWN_TEXT, view(market, R.id.chg1)!!.currentTextColor)
        // Rows 0 to 4 are shown and row 5 is hidden, so the market feed fills exactly five rows.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row(market, 4), row(market, 5)))

        drawn(custom, last = R.id.chg1)
        // zzz has no price entry, so the server leaves it out. btc and eth then take rows 0 and 1,
        // and row 2 is hidden.
        assertEquals(listOf("btc", "eth"), listOf(text(custom, R.id.name0), text(custom, R.id.name1)))
        assertEquals(View.GONE, row(custom, 2))

        // 1000 usd, 10 gold18 and 0.05 btc; each one's change since yesterday gives the loss.
        drawn(portfolio, last = R.id.pPnl)
        // Each holding adds value = amount × price to the total and value − value / (1 + change /
        // 100) to pnl. usd alone gives 1000 × 58,200 = 58,200,000 and 58,200,000 − 58,200,000 /
        // 1.008 ≈ 461,904.76. The other two holdings bring the sums to the figures asserted here.
        assertEquals("411,700,000 -4,873,843.78", text(portfolio, R.id.pTotal) + " " + text(portfolio, R.id.pPnl))
        assertEquals(Color.parseColor("#ff5d75"), view(portfolio, R.id.pPnl)!!.currentTextColor)
    }

    @Test fun viewsThatNeedATokenAreLockedWithoutOneOrWithARefusedOne() {
        val none = bind(GoldWidget::class.java)
        val refused = bind(GoldWidget::class.java, "nobody")
        send(GoldWidget::class.java, ACTION_APPWIDGET_UPDATE, none, refused)
        // Both the widget with no token and the one whose token is refused must reach the lock
        // message.
        drawn(none, refused, last = R.id.lockMsg)
        view(refused, R.id.lockBtn)!!.performClick()
        // The lock button is expected to open the account path under widget.base.
        assertEquals(System.getProperty("widget.base") + "/app/account", shadowOf(ctx).nextStartedActivity.dataString)
    }

    @Test fun refreshRedrawsOneWidgetOrAllOfItsProvider() {
        val one = bind(SingleWidget::class.java)
        // Drawing the loading state first gives the id a view, so there is a refresh button to
        // click.
        WidgetRender.renderLoading(ctx, ChandView.SINGLE, one)
        view(one, R.id.btnRefresh)!!.performClick()
        drawn(one, last = R.id.sChg)

        val all = intArrayOf(bind(MarketWidget::class.java), bind(MarketWidget::class.java))
        all.forEach { WidgetRender.renderLoading(ctx, ChandView.MARKET, it) }
        // No ids are sent, so the provider must redraw every id bound to it; both are awaited.
        send(MarketWidget::class.java, ACTION_REFRESH)
        drawn(*all, last = R.id.chg4)
    }

    @Test fun onePeriodicJobPerViewUntilDisabled() {
        send(GoldWidget::class.java, AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        send(GoldWidget::class.java, ACTION_APPWIDGET_UPDATE, bind(GoldWidget::class.java))
        val jobs = { work().getWorkInfosForUniqueWork("chand-widget-gold").get() }
        // One entry under the unique name, after both the enable and the update, shows that the
        // update did not add a second job.
        await { jobs().size == 1 && jobs()[0].state == State.ENQUEUED }
        send(GoldWidget::class.java, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        await { jobs()[0].state == State.CANCELLED }
    }

    @Test fun workerRedrawsItsViewSucceedsOnAnUnknownOneAndRetriesOnAFailure() {
        fun run(view: String): Pair<State, Int> {
            val req = OneTimeWorkRequest.Builder(ChandWidgetWorker::class.java).setInputData(Data.Builder().putString("view", view).build()).build()
            work().enqueue(req)
            val info = { work().getWorkInfoById(req.id).get()!! }
            // A failed run that asks for a retry goes back to ENQUEUED with runAttemptCount above
            // zero. That also ends the wait, as any finished state does.
            await { info().let { it.state.isFinished || it.state == State.ENQUEUED && it.runAttemptCount > 0 } }
            return info().state to info().runAttemptCount
        }
        val ids = listOf(bind(MarketWidget::class.java), bind(MarketWidget::class.java))
        assertEquals(State.SUCCEEDED to 1, run("market"))
        // A single market run redraws every bound market widget, not just one.
        ids.forEach { assertEquals("usd", text(it, R.id.name0)) }
        // An unknown view name still counts as success, so WorkManager does not retry it.
        assertEquals(State.SUCCEEDED, run("nope").first)
        StandIn.down {
            // With the server stopped, the worker retries: it is ENQUEUED after one attempt and
            // the view shows the fetch-error text.
            assertEquals(State.ENQUEUED to 1, run("market"))
            assertEquals("خطا در دریافت", text(ids[0], R.id.tvUpdated))
        }
    }

    @Test fun setupScreenStoresTokenAndAssetsAndRedrawsItsWidget() {
        // Without an EXTRA_APPWIDGET_ID, the screen ends at once with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(Robolectric.buildActivity(WidgetConfigActivity::class.java).setup().get()).resultCode)

        val id = bind(CustomWidget::class.java)
        prefs(ctx).edit().putString("token", "shared").apply()
        val activity = Robolectric.buildActivity(WidgetConfigActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val token = activity.findViewById<TextView>(R.id.cfgToken)
        val assets = activity.findViewById<TextView>(R.id.cfgAssets)
        // The widget has no token of its own, so the field is filled from the shared token key.
        assertEquals("shared", token.text.toString())
        assertEquals("usd,usdt_irt,eur,gold18,gold24,coin,btc,eth", assets.text.toString())
        // The spaces are there to check that save trims the token.
        token.text = " demo-token "
        assets.text = "coin"
        activity.findViewById<View>(R.id.cfgSave).performClick()
        // Save writes the trimmed token both for this widget and as the shared default, and writes
        // the assets for this widget only.
        assertEquals(listOf("demo-token", "demo-token", "coin"), listOf(widgetToken(ctx, id), prefs(ctx).getString("token", null), widgetAssets(ctx, id)))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)
        // Saving also redraws the widget with its new assets, so coin is its first and only row.
        drawn(id, last = R.id.chg0)
        assertEquals("coin", text(id, R.id.name0))
    }
}
