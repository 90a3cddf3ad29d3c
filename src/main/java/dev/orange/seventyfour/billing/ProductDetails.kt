/*
 * A store subscription product reduced to the first offer's pricing phases, which are turned into
 * display strings. toProductInfo treats a zero-priced first phase as a free trial and then takes
 * period and price from the second phase; otherwise it takes both from the first phase. It returns
 * null when the period, price or offer token is missing.
 */
package dev.orange.seventyfour.billing

import android.content.Context

import app.syrop.textures.mc.R

/**
 * Only offers is kept as a property; id, title, productType and name are accepted but not stored.
 */
class ProductDetails(
  id: String,
  offers: List<Offer>?,
  title: String,
  productType: String,
  name: String,
) {

  data class ProductInfo(
    val trial: String?,
    val cost: String,
    val period: String,
    val token: String,
  )

  class Phase(
    val billingPeriod: String,
    val formattedPrice: String,
    val priceAmountMicros: Long,
  )

  class Pricing(
    val phases: List<Phase>
  )

  class Offer(
    val token: String,
    val pricing: Pricing,
  )

  val offers: List<Offer>? = offers

  fun toProductInfo(context: Context): ProductInfo? {
    val firstPhase = offers?.getOrNull(0)?.pricing?.phases?.getOrNull(0)
    val secondPhase = offers?.getOrNull(0)?.pricing?.phases?.getOrNull(1)
    val trial = with(context) {
      if (firstPhase?.priceAmountMicros == 0L) {
        formatBillingPeriod(firstPhase.billingPeriod)
      } else null
    }
    val period = with(context) {
      if (trial != null) {
        formatBillingPeriod(secondPhase?.billingPeriod)
      } else {
        formatBillingPeriod(firstPhase?.billingPeriod)
      }
    }
    return period?.let {
      ProductInfo(
        period = it,
        cost = (if (trial != null) secondPhase?.formattedPrice else firstPhase?.formattedPrice) ?: return null,
        trial = trial,
        token = offers?.firstOrNull()?.token ?: return null,
      )
    }
  }

  companion object {
    fun Context.formatBillingPeriod(
      period: String?,
    ): String? {
      if (period == null) {
        return null
      }
      // For P1M, the text between the leading P and the final unit gives quantity 1, and M selects
      // the month plural; a middle such as 1Y2 in P1Y2M does not parse and gives 0.
      val periodQuantity = period.substring(1, period.length - 1).toIntOrNull() ?: 0
      val resource =
        when (period.last()) {
          'D' -> R.plurals.days
          'W' -> R.plurals.weeks
          else -> R.plurals.month
        }
      return resources
        .getQuantityString(resource, periodQuantity, periodQuantity)
    }
  }
}
