/* Stand-ins for the app store billing client's result, inventory and purchase (see IabHelper). */
package ir.melderel.billingclient.util

/** A call's result: response 0 is success. */
class IabResult(val response: Int, val message: String?) {
    val isSuccess get() = response == 0
}

/** The owned purchases that a query asked for. */
class Inventory(private val purchases: List<Purchase>) {
    fun getPurchase(sku: String) = purchases.firstOrNull { it.sku == sku }
}

/** The stand-in store signs nothing, so a purchase has no original JSON or signature. */
class Purchase(val sku: String, val token: String?, val orderId: String?, val developerPayload: String?) {
    val originalJson: String? = null
    val signature: String? = null
}
