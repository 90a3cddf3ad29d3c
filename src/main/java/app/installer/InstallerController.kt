/*
 * Holds the install status as LiveData together with the downloaded file, and starts the
 * coroutines that move the status along. chooseFile sets UPDATE and runs InstallerDownloadJob,
 * which stores file and sets DOWNLOAD or ERROR. startProgress waits and then advances INSTALL to
 * IMPO or CHECK to COMPLETE.
 */
package app.installer

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import databinding.ModBottomSheetBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class InstallerController(
    binding: ModBottomSheetBinding,
    val context: Context
) {
    /**
     * This is written through .value, so writers must be on the main thread; both coroutines here
     * run on Dispatchers.Main.
     */
    val status = MutableLiveData<InstallState>()
    var file: File? = null

    /**
     * Downloads the chosen file on the main dispatcher; the job ends in DOWNLOAD or ERROR.
     */
    fun chooseFile(url: String) {
        status.value = InstallState.UPDATE
        // Each call creates a new scope with its own Job that nothing here keeps a reference to.
        CoroutineScope(Dispatchers.Main + Job()).launch {
            // The cast throws if context is not an Activity. The file name is the last path
            // segment, e.g. "a/b/app.apk" gives "app.apk".
            InstallerDownloadJob(context as Activity, url, url.substringAfterLast('/'), this@InstallerController)
                .invokeSuspend(this)
        }
    }

    fun startProgress() {
        val delayStep = 9000L
        CoroutineScope(Dispatchers.Main + Job()).launch {
            delay(delayStep)

            // The status is read only after the 9-second delay, and states other than INSTALL and
            // CHECK are left as they are.
            when (status.value) {
                InstallState.INSTALL -> {
                    status.value = InstallState.IMPO
                }

                InstallState.CHECK -> {
                    status.value = InstallState.COMPLETE
                }
                else -> {}
            }
        }
    }
}
