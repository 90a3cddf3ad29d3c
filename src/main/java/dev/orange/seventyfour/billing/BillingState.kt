/*
 * Outcome of the product details query, read by BillingFragment.
 */
package dev.orange.seventyfour.billing

sealed interface BillingState {
  object Loading : BillingState
  class Loaded(val details: ProductDetails) : BillingState
  object Error : BillingState
}
