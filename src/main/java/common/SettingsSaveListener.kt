package common

import android.widget.CompoundButton
import dev.orange.seventyfour.ui.SettingsFragment

/**
 * Stores the second switch at index 1 and saves the settings.
 */
class SettingsSaveListener(private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Writes the value before saving, so the saved settings include this switch.
        fragment.settings[1] = isChecked
        fragment.saveSettings()
    }
}
