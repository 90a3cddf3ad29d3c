/*
 * Downloads a URL into a MediaStore entry and reports the outcome to InstallerController.
 * invokeSuspend registers the URL in DownloadHelper.activeDownloads, then suspends while two child
 * coroutines run: one copies the stream on IO, the other watches downloadedBytes for stalls.
 * Removing the URL from the set is the handoff: only the coroutine whose remove succeeds resumes
 * the continuation, and the copy loop stops once the URL is gone. After resuming, the job sets the
 * status to ERROR for null and to DOWNLOAD otherwise.
 */
package app.installer

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class InstallerDownloadJob(
    private val activity: Activity,
    private val url: String?,
    private val fileName: String?,
    private val controller: InstallerController
) {

    suspend fun invokeSuspend(scope: CoroutineScope) {
        val file = if (url != null) {
                // Entries are keyed by URL, so two jobs for the same URL would share one entry.
                DownloadHelper.activeDownloads.add(url)

                // The scope uses the current coroutine's context, so the launched coroutines are
                // children of the calling job.
                val downloadScope = CoroutineScope(coroutineContext)

                // The IO coroutine writes this counter and the watchdog reads it, which is how
                // progress is detected.
                var downloadedBytes = 0L

                // Progress callback of the download; nothing is reported
                fun updateProgress(current: Long, total: Long) {

                }

                // requestPermissions does not wait for the user's answer, so the download proceeds
                // at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        101
                    )
                }

                // A nanoTime prefix makes names distinct, e.g. "123456" + "app.apk" gives
                // "123456app.apk".
                val outputFileName = System.nanoTime().toString() + fileName

                suspendCoroutine<File?> { continuation ->
                    downloadScope.launch {
                        withContext(Dispatchers.IO) {
                            var inputStream: InputStream? = null
                            var output: OutputStream? = null
                            try {
                                // This connection is used only to read the length, which is -1
                                // when the server does not send one.
                                val totalBytes = URL(url).openConnection()
                                    .apply { connect() }
                                    .let { connection ->
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                            connection.contentLengthLong
                                        else connection.contentLength.toLong()
                                    }

                                val buffer = ByteArray(8192)

                                // A second request fetches the body.
                                inputStream = URL(url).openStream()

                                // The extension is the text after the last dot, e.g.
                                // "123456app.apk" gives "apk"; a name without a dot is used whole.
                                val fileExtension = outputFileName.split('.').last()

                                output =
                                    DownloadHelper.createOutputStream(
                                        activity,
                                        outputFileName,
                                        fileExtension
                                    )

                                var bytesRead = inputStream.read(buffer)

                                // read returns -1 at the end of the stream, which ends the loop.
                                while (bytesRead >= 0) {

                                    // Once another coroutine removes the URL, writing stops and
                                    // both streams are closed.
                                    if (DownloadHelper.activeDownloads.contains(url)) {
                                        output?.write(buffer, 0, bytesRead)
                                    } else {
                                        output?.close()
                                        inputStream.close()
                                        break
                                    }

                                    downloadedBytes += bytesRead
                                    updateProgress(
                                        downloadedBytes,
                                        totalBytes
                                    )
                                    bytesRead = inputStream.read(buffer)
                                }
                                output?.close()
                                inputStream.close()

                                // This resumes only if the watchdog has not already claimed the
                                // URL; otherwise this coroutine's result is dropped.
                                if (DownloadHelper.activeDownloads.remove(url)) {

                                    continuation.resume(
                                        try {
                                            // The File points at the path buildFilePath gives for
                                            // the generated name.
                                            File(DownloadHelper.buildFilePath(activity, outputFileName))
                                        } catch (e: Exception) {
                                            null
                                        }
                                    )

                                }


                            } catch (exc: Exception) {
                                output?.close()
                                inputStream?.close()
                                // On any exception the caller gets null, again only if this
                                // coroutine removes the URL first.
                                if (DownloadHelper.activeDownloads.remove(url)) {
                                    continuation.resume(null)
                                }
                            }
                        }
                    }

                    // Gives up on the download when no progress was made within 7 seconds
                    downloadScope.launch {
                        // Starting at -1 means the first check passes even with 0 bytes
                        // downloaded, which gives one full 7-second grace period.
                        var lastProgress = -1L
                        while (true) {
                            if (DownloadHelper.activeDownloads.contains(url)) {
                                val currentProgress = downloadedBytes
                                // Example: bytes went from 0 to 50000, then stayed at 50000 across
                                // the next 7-second wait, so the else branch ends the download.
                                if (lastProgress < currentProgress) {
                                    lastProgress = currentProgress
                                    delay(7000L)
                                } else {
                                    if (DownloadHelper.activeDownloads.remove(url)) {
                                        continuation.resume(null)
                                    }
                                    break
                                }
                            } else break
                        }
                    }
                }
            } else null

        // This runs after resumption on the caller's dispatcher, which is Main when started from
        // chooseFile, so setting the LiveData value here is allowed.
        if (file == null) {
            controller.status.value =
                InstallState.ERROR
        } else {
            controller.file = file
            controller.status.value =
                InstallState.DOWNLOAD
        }
        return
    }
}
