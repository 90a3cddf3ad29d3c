package dev.orange.seventyfour.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.o_2

import app.syrop.textures.mc.R

import databinding.PremBinding
import premium.PurchaseClickListener
import premium.PurchaseStatusHandler
import premium.StateCollector
import util.LazyFactory

/**
 * Reads the product from the BillingManager state each time M runs and writes it into binding.
 */
class BillingFragment : o_2() {
  var binding: PremBinding? = null

  override fun C(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) =
    PremBinding
      .inflate(inflater, container)
      .also { binding = it }
      .root

  override fun E() {
    // Cleared before super.E() so that any later binding?.let here does nothing instead of
    // touching released views.
    binding = null
    super.E()
  }

  override fun M(view: View) {
    when (
      val state = BillingManager.productState.value
    ) {
      // With no loaded product there is nothing to show, so both Error and Loading leave this
      // screen.
      BillingState.Error,
      BillingState.Loading ->
        LazyFactory.findNavController(this).navigateUp()
      is BillingState.Loaded ->
        binding?.let { binding ->
          state
            .details
            .toProductInfo(R())
            ?.let { info ->
              info.trial?.let {
                // A trial offer puts the trial in the title and shows the free images. The other
                // branch hides them again, so each branch sets every view it changes.
                binding.title.text = it
                binding.header.text = p(R.string.prem_header_free)
                binding.freeImgCenter.visibility = View.VISIBLE
                binding.freeImgLeft.visibility = View.VISIBLE
                binding.freeImgRight.visibility = View.VISIBLE
                binding.disclaimer.text =
                  o().getString(
                    R.string.prem_disclaimer_free,
                    info.period,
                    info.cost,
                    info.trial,
                  )
              } ?: run {
                binding.title.text = info.period
                binding.header.text = info.cost
                binding.freeImgCenter.visibility = View.GONE
                binding.freeImgLeft.visibility = View.GONE
                binding.freeImgRight.visibility = View.GONE
                binding.disclaimer.text =
                  o().getString(
                    R.string.prem_disclaimer,
                    info.period,
                    info.cost,
                  )
              }
              // The raw store details go along with info, so the click handler has both the
              // display values and the original details.
              binding.buyButton.setOnClickListener(PurchaseClickListener(this, info, state.details))
              binding.restoreButton.setOnClickListener {
                LazyFactory.findNavController(this).navigateUp()
              }
              // Purchase status is collected only after the views are filled. It is never
              // collected when the product is missing or toProductInfo returns null.
              StateCollector.collect(
                this,
                BillingManager.purchaseStatus,
                PurchaseStatusHandler(this, null)
              )
            }
        }
    }
  }

  companion object {
    const val FIRST_INDEX = 0
  }
}
