package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import app.syrop.textures.mc.R

/**
 * Binds R.layout.settings.
 */
class SettingsBinding(val root: View) {
    /**
     * switch1 and switch4 are served by SettingsToggleListener, at settings indices 0 and 3.
     */
    val switch1: Switch = root.findViewById(R.id.switch1)
    val switch2: Switch = root.findViewById(R.id.switch2)
    val switch3: Switch = root.findViewById(R.id.switch3)
    val switch4: Switch = root.findViewById(R.id.switch4)

    companion object {
        fun inflate(inflater: LayoutInflater) = SettingsBinding(inflater.inflate(R.layout.settings, null, false))
    }
}
