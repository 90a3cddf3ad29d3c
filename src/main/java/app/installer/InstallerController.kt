package app.installer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.databinding.ModBottomSheetBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class InstallerController(
    binding: ModBottomSheetBinding,
    private val context: Context
) {
    val status = MutableLiveData<InstallState>()
    var file: File? = null

    fun startProgress() {
        val delayStep = 9000L
        CoroutineScope(Dispatchers.Main + Job()).launch {
            delay(delayStep)

            when (status.value) {
                InstallState.D_COMPLETE -> {
                    status.value = InstallState.I_COMPLETE
                }

                InstallState.ERROR -> {
                    status.value = InstallState.FINISH
                }
                else -> {}
            }
        }
    }
}
