package dev.orange.seventyfour

import android.view.View
import app.syrop.textures.mc.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.PricingPhases
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import dev.orange.seventyfour.billing.BillingManager
import dev.orange.seventyfour.billing.BillingState
import dev.orange.seventyfour.billing.ProductDetails
import dev.orange.seventyfour.billing.ProductDetails.Companion.formatBillingPeriod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import premium.PurchaseStatus
import state.AppState
import com.android.billingclient.api.ProductDetails as StoreProductDetails

class BillingTest : AppTest() {

    /**
     * Prices are in micros: 4_990_000 is 4.99.
     */
    private val monthly = PricingPhase("P1M", "$4.99", 4_990_000)
    private val trial = PricingPhase("P3D", "Free", 0)

    /**
     * Registers the product so the app's product query finds it. With no product registered, the
     * state ends in Error, as the first test checks.
     */
    private fun subscription(vararg phases: PricingPhase) = StoreProductDetails(
        "premnoads", BillingClient.ProductType.SUBS, "Premium", "Premium",
        listOf(SubscriptionOfferDetails("offer-1", PricingPhases(phases.toList()))),
    ).also { BillingClient.products += it }

    /**
     * The mod the catalogue marks premium. A purchase clears its premium flag.
     */
    private fun premiumMod() = AppState.modsById!![105]!!

    @Test
    fun unpaidStartWithoutProductGoesToMainOnly() {
        startApp()
        assertSame(BillingState.Error, BillingManager.productState.value)
        assertEquals(PurchaseStatus.Not, BillingManager.purchaseStatus.value)
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
        assertTrue(premiumMod().premium)
    }

    @Test
    fun unpaidStartShowsTheSubscriptionOverMainAndBuyingStaysUnpaid() {
        // A zero-priced first phase makes the screen lead with the trial length.
        val product = subscription(trial, monthly)
        startApp()
        assertEquals(R.id.billingFragment, nav.currentDestination?.id)
        // Billing is pushed over main, so closing it returns to main.
        assertEquals(R.id.mainFragment, nav.previousBackStackEntry?.destination?.id)
        var view = screen.requireView()
        assertEquals("3 days", view.text(R.id.title))
        assertEquals("Try it for free", view.text(R.id.header))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.free_img_center).visibility)
        assertEquals("3 days free, then the subscription renews every 1 month for $4.99 until cancelled.", view.text(R.id.disclaimer))
        view.findViewById<View>(R.id.buy_button).performClick()
        val launched = BillingClient.launchedFlows.single().productDetailsParamsList.single()
        assertSame(product, launched.productDetails)
        assertEquals("offer-1", launched.offerToken)
        // Launching the flow alone changes nothing; only a purchase update marks the user paid.
        assertEquals(PurchaseStatus.Not, BillingManager.purchaseStatus.value)
        view.findViewById<View>(R.id.restore_button).performClick()
        idle()
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)

        closeActivity()
        resetState()
        subscription(monthly)
        startApp()
        view = screen.requireView()
        assertEquals("1 month", view.text(R.id.title))
        assertEquals("$4.99", view.text(R.id.header))
        assertEquals(View.GONE, view.findViewById<View>(R.id.free_img_left).visibility)
        assertEquals("The subscription renews every 1 month for $4.99 until cancelled.", view.text(R.id.disclaimer))
    }

    @Test
    fun purchaseUnlocksPremiumAndClosesTheBillingScreen() {
        subscription(trial, monthly)
        startApp()
        assertEquals(R.id.billingFragment, nav.currentDestination?.id)
        val purchase = Purchase("token-1", Purchase.PurchaseState.PURCHASED, false)
        BillingClient.purchases += purchase
        // what the store reports once a purchase went through
        BillingManager.BillingCallbacks.onPurchasesUpdated(BillingResult(0), mutableListOf(purchase))
        idle()
        assertEquals(PurchaseStatus.Yes, BillingManager.purchaseStatus.value)
        assertTrue(purchase.isAcknowledged)
        assertFalse(premiumMod().premium)
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)

        closeActivity()
        resetState()
        // An unacknowledged purchase present at start is found by the start-up query and
        // acknowledged there too.
        BillingClient.purchases += Purchase("token-2", Purchase.PurchaseState.PURCHASED, false)
        startApp()
        assertEquals(PurchaseStatus.Yes, BillingManager.purchaseStatus.value)
        assertTrue(BillingClient.purchases.single().isAcknowledged)
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
    }

    @Test
    fun productInfoRules() {
        fun details(token: String, vararg phases: ProductDetails.Phase) = ProductDetails(
            "premnoads", listOf(ProductDetails.Offer(token, ProductDetails.Pricing(phases.toList()))), "", "subs", "",
        )
        val free = ProductDetails.Phase("P1W", "Free", 0)
        val paid = ProductDetails.Phase("P2M", "$9.99", 9_990_000)
        // The trial comes only from a zero-priced first phase. Price and period come from the
        // first paid phase. No paid phase, or no offer, gives null.
        assertEquals(ProductDetails.ProductInfo("1 week", "$9.99", "2 months", "t"), details("t", free, paid).toProductInfo(context))
        assertEquals(ProductDetails.ProductInfo(null, "$9.99", "2 months", "t"), details("t", paid, free).toProductInfo(context))
        assertNull(details("t", free).toProductInfo(context))
        assertNull(details("t").toProductInfo(context))
        assertNull(ProductDetails("premnoads", emptyList(), "", "subs", "").toProductInfo(context))
        // Null input gives null.
        assertEquals(listOf("3 days", "1 week", "1 month", "0 days", null),
            listOf("P3D", "P1W", "P1Y", "PxD", null).map { context.formatBillingPeriod(it) })
    }
}
