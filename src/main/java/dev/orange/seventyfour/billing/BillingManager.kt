/*
 * Owns the process-wide Play Billing client for one subscription product and publishes results
 * through two flows: purchaseStatus for ownership and productState for the offer. Each activity
 * creation builds the client once and reuses it afterwards, then connects or, if already
 * connected, calls loadProducts. Setup completion also calls loadProducts. That call retries a
 * failed acknowledgement, queries owned subscriptions and requests product details at most once
 * per outstanding request. All responses return to BillingCallbacks, which updates the flows and
 * detailsCache.
 */
package dev.orange.seventyfour.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.ProductDetails as StoreProductDetails

import kotlinx.coroutines.flow.MutableStateFlow

import premium.PurchaseStatus

object BillingManager {

  /**
   * Starts at NotChecked; loadProducts takes NotChecked to mean ownership still has to be queried.
   */
  val purchaseStatus = MutableStateFlow(PurchaseStatus.NotChecked)
  /**
   * Starts at Loading and changes only in onProductDetailsResponse, to Loaded or Error.
   */
  val productState: MutableStateFlow<BillingState> = MutableStateFlow(BillingState.Loading)

  private const val PREMIUM_PRODUCT = "premnoads"

  /**
   * Becomes true on any setup result and false on disconnect; onActivityCreated uses it to choose
   * between connecting and loading.
   */
  private var connected = false
  /**
   * Holds a purchase whose acknowledgement failed; loadProducts resends it, and a successful
   * result clears it.
   */
  private var pendingPurchase: Purchase? = null
  /**
   * Set before a details query is sent and then overwritten with whether the response was OK; a
   * query is sent only while this is false and productState is still Loading.
   */
  private var productsRequested = false

  private val productIds = listOf(PREMIUM_PRODUCT)

  private val productList = productIds.map {
    QueryProductDetailsParams.Product.newBuilder()
      .setProductType(BillingClient.ProductType.SUBS)
      .setProductId(it)
      .build()
  }

  /**
   * Keys are ProductDetails instances, and that class does not override equals, so a lookup
   * matches only the exact instance stored.
   */
  val detailsCache = mutableMapOf<ProductDetails, StoreProductDetails?>()

  var billingClient: BillingClient? = null

  object BillingCallbacks :
    Application.ActivityLifecycleCallbacks,
    BillingClientStateListener,
    PurchasesUpdatedListener,
    ProductDetailsResponseListener,
    PurchasesResponseListener {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      // The first activity builds the client with this object as its purchase listener; later
      // activities reuse the same client.
      val client = billingClient
        ?: BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
      billingClient = client
      if (!connected) {
        client.startConnection(this)
      } else {
        loadProducts()
      }
    }

    override fun onActivityStarted(activity: Activity) { /* no-op */
    }

    override fun onActivityResumed(activity: Activity) { /* no-op */
    }

    override fun onActivityPaused(activity: Activity) { /* no-op */
    }

    override fun onActivityStopped(activity: Activity) { /* no-op */
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /* no-op */
    }

    override fun onActivityDestroyed(activity: Activity) { /* no-op */
    }

    /**
     * The response code is not inspected: connected becomes true and loading starts for any setup
     * result.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
      connected = true
      loadProducts()
    }

    /**
     * Clearing connected means the next created activity calls startConnection again.
     */
    override fun onBillingServiceDisconnected() {
      purchaseStatus.value = PurchaseStatus.LoadingError
      connected = false
    }

    override fun onPurchasesUpdated(
      billingResult: BillingResult,
      purchases: MutableList<Purchase>?
    ) {
      // 0 is BillingResponseCode.OK; any other code, such as a user cancel, leaves purchaseStatus
      // unchanged.
      if (billingResult.responseCode == 0) {
        // Only the first PURCHASED entry counts. A null list, or one holding only pending
        // purchases, sets Not.
        purchases
          ?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
          ?.let {
            purchaseStatus.value = PurchaseStatus.Yes
            if (!it.isAcknowledged) {
              acknowledgePurchase(it)
            }
          }
          ?: run {
            purchaseStatus.value = PurchaseStatus.Not
          }
      }
    }

    override fun onQueryPurchasesResponse(
      billingResult: BillingResult,
      purchases: MutableList<Purchase>,
    ) {
      // The result code is not consulted here, so an empty list sets Not whatever the code was.
      purchases
        .firstOrNull {
          it.purchaseState == Purchase.PurchaseState.PURCHASED
        }
        ?.let {
          purchaseStatus.value = PurchaseStatus.Yes
          if (!it.isAcknowledged) {
            acknowledgePurchase(it)
          }
        }
        ?: run {
          purchaseStatus.value = PurchaseStatus.Not
        }
    }

    override fun onProductDetailsResponse(
      billingResult: BillingResult,
      details: MutableList<StoreProductDetails>,
    ) {
      // An OK response keeps further detail queries off; any other code lets loadProducts request
      // them again while still Loading.
      productsRequested = (billingResult.responseCode == 0)
      // Only the first product is used. The let is not a safe call, so an empty list arrives as
      // null and yields Error.
      details
        .firstOrNull()
        ?.toProductDetails().let {
          if (it == null) {
            productState.value = BillingState.Error
          } else {
            detailsCache[it] = details.firstOrNull()
            productState.value = BillingState.Loaded(it)
          }
        }
    }
  }

  private fun acknowledgePurchase(purchase: Purchase) {
    val params = AcknowledgePurchaseParams
      .newBuilder()
      .setPurchaseToken(purchase.purchaseToken)
      .build()
    // When billingClient is null the call is skipped and pendingPurchase keeps its previous value.
    billingClient?.acknowledgePurchase(params) { result ->
      // Keep the purchase so the next load retries the acknowledgement
      pendingPurchase = if (result.responseCode == 0) null else purchase
    }
  }

  /**
   * A one-time product has null subscriptionOfferDetails, so its converted offers are null.
   */
  private fun StoreProductDetails.toProductDetails(): ProductDetails =
    ProductDetails(
      id = productId,
      offers = subscriptionOfferDetails?.map {
        ProductDetails.Offer(
          token = it.offerToken,
          pricing = ProductDetails.Pricing(
            phases = it.pricingPhases.pricingPhaseList.map { phase ->
              ProductDetails.Phase(
                billingPeriod = phase.billingPeriod,
                formattedPrice = phase.formattedPrice,
                priceAmountMicros = phase.priceAmountMicros,
              )
            }
          )
        )
      },
      title = title,
      productType = productType,
      name = name,
    )

  fun loadProducts() {
    // Placed before the early return, so a failed acknowledgement is retried even when nothing
    // else needs loading.
    pendingPurchase?.let {
      acknowledgePurchase(it)
    }
    // Nothing left to query once the purchase status and the products are both known
    if (purchaseStatus.value != PurchaseStatus.NotChecked && productState.value !is BillingState.Loading) {
      return
    }
    val subscriptionParams = QueryPurchasesParams.newBuilder()
      .setProductType(BillingClient.ProductType.SUBS)
      .build()
    // Ownership is queried every time the early return is passed, even when only the products are
    // still missing.
    billingClient?.queryPurchasesAsync(subscriptionParams, BillingCallbacks)
    // Example: the first call sets the flag and sends the query; a call from another activity
    // before the response arrives skips it.
    if (!productsRequested && productState.value is BillingState.Loading) {
      productsRequested = true
      billingClient?.queryProductDetailsAsync(
        QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
        BillingCallbacks
      )
    }
  }
}
