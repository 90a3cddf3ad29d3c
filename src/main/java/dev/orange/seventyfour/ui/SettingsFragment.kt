/*
 * Shows four switches backed by a list of four flags, and writes the list to AppState and to the
 * activity's preferences as JSON through saveSettings. On view creation it takes AppState's list
 * if there is one, sets every switch from it, then attaches the listeners.
 */
package dev.orange.seventyfour.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import common.SettingsSaveListener
import common.SettingsToggleListener
import databinding.SettingsBinding
import dev.orange.seventyfour.MainActivity
import com.google.gson.Gson
import state.AppState

class SettingsFragment : Fragment() {

    companion object {
        @JvmField
        val defaultIndex = 0
    }

    private val lazyBinding = lazy { SettingsBinding.inflate(layoutInflater) }

    /**
     * By default only the fourth flag is on; indexes 0 to 3 set switch1 to switch4.
     */
    var settings = arrayListOf(false, false, false, true)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        if (!AppState.settings.isNullOrEmpty()) {
            // Takes AppState's list by reference, so later edits here change it too; it must hold
            // at least four entries or the reads below throw.
            settings = AppState.settings!!
        }
        getBinding().switch1.isChecked = settings[0]
        getBinding().switch2.isChecked = settings[1]
        getBinding().switch3.isChecked = settings[2]
        getBinding().switch4.isChecked = settings[3]
        // On first creation the listeners are attached after the initial isChecked values, so
        // setting those values does not fire them.
        getBinding().switch1.setOnCheckedChangeListener(SettingsToggleListener(this, 0))
        getBinding().switch2.setOnCheckedChangeListener(SettingsSaveListener(this))
        // Switch3 saves its state at index 2 and shows a message.
        getBinding().switch3.setOnCheckedChangeListener { _, isChecked ->
            settings[2] = isChecked
            saveSettings()
            if (isChecked) {
                Toast.makeText(requireContext(), "Auto-update will operate now!", Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(
                    requireContext(), "Auto-update has been turned OFF!", Toast.LENGTH_SHORT
                ).show()
            }
        }
        getBinding().switch4.setOnCheckedChangeListener(SettingsToggleListener(this, 1))
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as MainActivity).onFragmentShown()
    }

    fun getBinding() = lazyBinding.value

    fun saveSettings() {
        // Save the settings state
        AppState.settings = settings
        // Gson turns the list into a JSON array, e.g. [false,false,true,true] once switch3 is
        // turned on from the defaults.
        val json = Gson().toJson(settings)
        // Save the JSON string to shared preferences
        val sharedPreferences = requireActivity().getPreferences(Context.MODE_PRIVATE) ?: return
        with(sharedPreferences.edit()) {
            putString("settings", json)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }
}
