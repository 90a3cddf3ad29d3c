package premium

import android.view.View
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingFlowParams
import dev.orange.seventyfour.billing.BillingManager
import dev.orange.seventyfour.billing.ProductDetails

/**
 * Launches the store's purchase flow for the cached store details of details, with the offer token.
 */
class PurchaseClickListener(
    private val fragment: Fragment,
    private val info: ProductDetails.ProductInfo,
    private val details: ProductDetails,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The cached details are looked up by details; info.token picks the offer within them.
        val params = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(BillingManager.detailsCache[details])
            .setOfferToken(info.token)
            .build()
        // A null billingClient makes the click do nothing; requireActivity throws if the fragment
        // is detached.
        BillingManager.billingClient?.launchBillingFlow(
            fragment.requireActivity(),
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build(),
        )
    }
}
