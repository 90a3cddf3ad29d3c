/*
 * Shows the premium subscription screen, or leaves it at once through navigateUp when the product
 * is still loading or failed to load. With Loaded details, it converts them to a ProductInfo and
 * picks one of two layouts: a free-trial layout when the info carries a trial, a plain-price
 * layout otherwise. The buy button gets both the info and the raw details, and
 * BillingManager.purchaseStatus is passed to StateCollector together with a PurchaseStatusHandler.
 */
package dev.orange.seventyfour.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import app.syrop.textures.mc.R

import databinding.PremBinding
import premium.PurchaseClickListener
import premium.PurchaseStatusHandler
import premium.StateCollector

/**
 * Reads the product from the BillingManager state each time onViewCreated runs and writes it into binding.
 */
class BillingFragment : Fragment() {
  /**
   * Set in onCreateView and nulled in onDestroyView, so it is non-null only while the view exists;
   * onViewCreated reaches it through binding?.let.
   */
  var binding: PremBinding? = null

  /**
   * The binding is stored before the root is returned, so onViewCreated, which runs afterwards,
   * finds it set.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) =
    PremBinding
      .inflate(inflater, container)
      .also { binding = it }
      .root

  override fun onDestroyView() {
    // Cleared before super.onDestroyView() so that any later binding?.let here does nothing instead of
    // touching released views.
    binding = null
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The state is read once; a later change to productState does not refresh this view.
    when (
      val state = BillingManager.productState.value
    ) {
      // Either non-loaded state pops the screen, so it only stays open when details are available.
      BillingState.Error,
      BillingState.Loading ->
        NavHostFragment.findNavController(this).navigateUp()
      is BillingState.Loaded ->
        binding?.let { binding ->
          state
            .details
            .toProductInfo(requireContext())
            ?.let { info ->
              info.trial?.let {
                // A non-null trial means the first pricing phase was free: the trial length
                // becomes the title and the disclaimer cites period, cost and trial.
                binding.title.text = it
                binding.header.text = getString(R.string.prem_header_free)
                binding.freeImgCenter.visibility = View.VISIBLE
                binding.freeImgLeft.visibility = View.VISIBLE
                binding.freeImgRight.visibility = View.VISIBLE
                binding.disclaimer.text =
                  requireContext().getString(
                    R.string.prem_disclaimer_free,
                    info.period,
                    info.cost,
                    info.trial,
                  )
              } ?: run {
                // Without a trial the period and price fill title and header, and GONE removes the
                // free images from the layout entirely.
                binding.title.text = info.period
                binding.header.text = info.cost
                binding.freeImgCenter.visibility = View.GONE
                binding.freeImgLeft.visibility = View.GONE
                binding.freeImgRight.visibility = View.GONE
                binding.disclaimer.text =
                  requireContext().getString(
                    R.string.prem_disclaimer,
                    info.period,
                    info.cost,
                  )
              }
              // The listeners and the status collection are reached only when toProductInfo
              // returned non-null info; with null info the inflated defaults stay as they are.
              binding.buyButton.setOnClickListener(PurchaseClickListener(this, info, state.details))
              binding.restoreButton.setOnClickListener {
                NavHostFragment.findNavController(this).navigateUp()
              }
              // Runs on every onViewCreated that reaches this point, so each recreated view
              // registers the handler again.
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
