/*
 * Describes one catalogue mod: fixed fields from the fetch, plus flags and tags that
 * ModsList.fetch fills in afterwards. Premium status combines the stored flag with the billing
 * purchase state.
 */
package dev.orange.seventyfour.json

import dev.orange.seventyfour.billing.BillingManager
import premium.PurchaseStatus

data class ModData(
    val content: Content,
    val id: Int,
    val jetpack_featured_media_url: String,
    val meta_box: MetaBox,
    val title: Title,
    var downloaded: Boolean = false,
    var fav: Boolean = false,
    var viewed: Boolean = false,
    var tagOne: String = "",
    var tagTwo: String = "",
) {
    /**
     * Starts as true until ModsList.fetch calls setPremium.
     */
    private var _premium: Boolean = true

    // A premium mod stops counting as premium once the purchase state is Yes
    val premium: Boolean
        get() = _premium && BillingManager.purchaseStatus.value != PurchaseStatus.Yes

    fun setPremium(value: Boolean) {
        _premium = value
    }
}
