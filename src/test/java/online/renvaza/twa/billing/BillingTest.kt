/*
 * Drives the billing deep link end to end. open resolves the link through the manifest, builds
 * BillingActivity and pumps the looper until the activity finishes or shows a dialog. owned then
 * asks IabHelper's shared store whether a sku is still held. IabHelper keeps its owned purchases
 * and its payNext flag in companion state, so within purchaseErrorPaths each case starts from
 * whatever the earlier cases left.
 */
package online.renvaza.twa.billing

import android.content.Intent
import android.net.Uri
import ir.melderel.billingclient.IabHelper
import ir.melderel.billingclient.util.Purchase
import online.renvaza.twa.StandIn
import online.renvaza.twa.StandIn.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Points both base properties at the shared server before any activity is built.
     */
    @Before fun start() = StandIn.start()

    /** Opens the deep link as the browser does and waits until the purchase screen closes. */
    private fun open(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val app = RuntimeEnvironment.getApplication()
        // Fails if the manifest's filter no longer sends this link to BillingActivity, even when
        // the activity itself would work.
        assertEquals(BillingActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(BillingActivity::class.java, intent).setup().get()
        // A dialog also ends the wait, so a case that shows one instead of finishing does not time
        // out.
        await { activity.isFinishing || ShadowAlertDialog.getLatestAlertDialog() != null }
    }

    private fun owned(sku: String): Purchase? {
        var found: Purchase? = null
        // IabHelper calls the listener before queryInventoryAsync returns, so found is already set
        // here; null means the sku is not held.
        IabHelper(RuntimeEnvironment.getApplication(), "").queryInventoryAsync(true, listOf(sku)) { _, inv -> found = inv?.getPurchase(sku) }
        return found
    }

    @Test fun aPurchaseIsVerifiedConsumedAndTheUserTold() {
        // Without this the purchase flow fails as unpaid; the flag lets exactly one flow succeed
        // and then clears itself.
        IabHelper.payNext()
        open("renvaza://billing?sku=plus_monthly&payload=user-7")
        assertEquals("اشتراک پلاس فعال شد ✅", ShadowToast.getTextOfLatestToast())
        // Null shows that the purchase was consumed after it was verified, because consuming
        // removes it from the owned map.
        assertNull(owned("plus_monthly"))
    }

    @Test fun purchaseErrorPaths() {
        // Unpaid: the stand-in store lets nothing through unless a test says so.
        open("renvaza://billing?sku=plus_monthly&payload=user-7")
        // The expected toast includes the failed result's own message, unpaid.
        assertEquals("خرید ناموفق بود (unpaid)", ShadowToast.getTextOfLatestToast())

        // An owned purchase is verified and consumed before the new purchase starts.
        IabHelper.own(Purchase("plus_yearly", "t-1", "o-1", "user-7"))
        open("renvaza://billing?sku=plus_monthly&payload=user-7")
        // plus_yearly is gone, so it was verified and consumed. The new flow still fails because
        // payNext was not called again.
        assertNull(owned("plus_yearly"))
        assertEquals("خرید ناموفق بود (unpaid)", ShadowToast.getTextOfLatestToast())

        // Without a sku it only reconciles; an owned purchase the server refuses stays owned.
        IabHelper.own(Purchase("retired_sku", "t-2", "o-2", "user-7"))
        open("renvaza://billing?payload=user-7")
        // A link with no sku only reconciles, so it gets its own toast and not a purchase result.
        assertEquals("بررسی خریدها انجام شد", ShadowToast.getTextOfLatestToast())
        assertNotNull(owned("retired_sku"))

        // Without a payload it ends at once.
        assertTrue(Robolectric.buildActivity(BillingActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("renvaza://billing?sku=plus_monthly"))).setup().get().isFinishing)
        // The activity is built directly, not through open(), because it finishes during setup and
        // there is nothing to wait for.
        assertEquals("درخواست خرید نامعتبر است", ShadowToast.getTextOfLatestToast())

        // A verification that the server refuses shows the dialog.
        IabHelper.payNext()
        // payNext makes the store accept this purchase, so the dialog can only come from the
        // refused verification.
        open("renvaza://billing?sku=retired_sku&payload=user-7")
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
