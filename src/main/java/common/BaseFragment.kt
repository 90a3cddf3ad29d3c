package common

import androidx.fragment.app.Fragment
import app.pelleno.ModBottomSheetFragment
import dev.orange.seventyfour.json.ModData
import state.AppState

open class BaseFragment : Fragment() {

    /**
     * Shows the mod sheet for data over the current screen.
     */
    fun openMod(data: ModData) {
        AppState.mod = data
        // Uses the child manager, so the sheet belongs to this fragment.
        ModBottomSheetFragment().show(childFragmentManager, "mod")
    }
}
