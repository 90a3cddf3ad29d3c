/*
 * Shows a screen with one button whose click only pops a long toast; nothing is read or stored.
 */
package dev.orange.seventyfour.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import databinding.PremBinding

class PremFragment : Fragment() {

    companion object {
        @JvmField
        val defaultIndex = 0
    }

    private val binding by lazy {
        PremBinding.inflate(layoutInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is lazy and kept, so each onCreateView call sets the listener on the same
        // button and replaces the earlier one.
        binding.button.setOnClickListener {
            Toast.makeText(requireContext(), "Premium mode is activated!", Toast.LENGTH_LONG)
                .show()
        }
        return binding.root
    }
}
