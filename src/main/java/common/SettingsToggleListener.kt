package common

import android.widget.CompoundButton
import dev.orange.seventyfour.ui.SettingsFragment

/**
 * Serves two switches: which 0 stores index 0 (switch1), which 1 stores index 3 (switch4); then saves.
 */
class SettingsToggleListener(
    private val fragment: SettingsFragment,
    private val which: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Any which other than 0 maps to index 3, not just 1, and the save below then picks up the
        // value.
        fragment.settings[if (which == 0) 0 else 3] = isChecked
        fragment.saveSettings()
    }
}
