/*
 * Stand-in for the app store's in-app billing client, a billing service that is not served here.
 * It answers unpaid: setup succeeds, nothing is owned and a purchase flow ends without a purchase.
 * Only a test's own call of own() or payNext() gives it an owned purchase or lets one go through.
 * Listeners are called at once, on the caller's thread.
 */
package ir.melderel.billingclient

import android.app.Activity
import android.content.Context
import ir.melderel.billingclient.util.IabResult
import ir.melderel.billingclient.util.Inventory
import ir.melderel.billingclient.util.Purchase
import java.util.UUID

class IabHelper(context: Context, publicKey: String) {
    fun interface OnIabSetupFinishedListener { fun onIabSetupFinished(result: IabResult?) }
    fun interface QueryInventoryFinishedListener { fun onQueryInventoryFinished(result: IabResult?, inventory: Inventory?) }
    fun interface OnIabPurchaseFinishedListener { fun onIabPurchaseFinished(result: IabResult?, purchase: Purchase?) }
    fun interface OnConsumeFinishedListener { fun onConsumeFinished(purchase: Purchase?, result: IabResult?) }

    companion object {
        const val IABHELPER_USER_CANCELLED = -1
        private val OK = IabResult(0, "OK")
        /** The store's owned purchases by sku. */
        private val owned = HashMap<String, Purchase>()
        private var payNext = false

        /** A test's own call: the store holds this purchase as owned. */
        @Synchronized fun own(purchase: Purchase) { owned[purchase.sku] = purchase }

        /** A test's own call: the next purchase flow goes through. */
        @Synchronized fun payNext() { payNext = true }
    }

    fun enableDebugLogging(enable: Boolean) {}

    fun startSetup(listener: OnIabSetupFinishedListener) = listener.onIabSetupFinished(OK)

    fun queryInventoryAsync(details: Boolean, skus: List<String>, listener: QueryInventoryFinishedListener) {
        val inventory = synchronized(Companion) { Inventory(skus.mapNotNull { owned[it] }) }
        listener.onQueryInventoryFinished(OK, inventory)
    }

    fun launchPurchaseFlow(activity: Activity, sku: String, listener: OnIabPurchaseFinishedListener, payload: String?) {
        val purchase = synchronized(Companion) {
            if (!payNext) null
            else Purchase(sku, UUID.randomUUID().toString(), "order-${UUID.randomUUID()}", payload).also { payNext = false; owned[sku] = it }
        }
        listener.onIabPurchaseFinished(if (purchase == null) IabResult(-2, "unpaid") else OK, purchase)
    }

    fun consumeAsync(purchase: Purchase, listener: OnConsumeFinishedListener) {
        synchronized(Companion) { owned.remove(purchase.sku) }
        listener.onConsumeFinished(purchase, OK)
    }

    fun dispose() {}
}
