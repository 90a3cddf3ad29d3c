/*
 * Creates a MediaStore entry for a downloaded file and returns a stream to write into it, and
 * keeps only the newest such entry. createOutputStream inserts a row into the external files
 * collection, records its Uri through saveDownloadUri, which deletes the previously recorded row,
 * then opens the stream. If any step throws, it repeats the insert with an explicit DATA path from
 * buildFilePath. activeDownloads is shared with the download job, where membership means a
 * download is still running.
 */
package app.installer

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.net.toUri
import java.io.OutputStream
import java.util.Collections

object DownloadHelper {

    /**
     * Synchronized set of URLs being downloaded. Removing a URL stops the copy loop, and only the
     * coroutine whose remove returns true resumes the waiting caller.
     */
    val activeDownloads: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>())

    fun createOutputStream(activity: Activity, fileName: String, fileExtension: String): OutputStream? {
        // Unknown extensions fall back to the generic binary type, so the MIME column is never
        // null.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: "application/octet-stream"
        return try {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            }

            val resolver = activity.contentResolver

            resolver.delete(
                MediaStore.Files.getContentUri("external"),
                "${MediaStore.MediaColumns.MIME_TYPE} = ?",
                arrayOf(fileExtension)
            )

            // The first attempt omits DATA and lets the provider choose where the file goes.
            val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)

            if (uri != null) {
                // The Uri is recorded before the stream opens, so the previously recorded entry is
                // deleted even if opening later fails.
                saveDownloadUri(activity, uri)
                resolver.openOutputStream(uri)
            } else {
                throw Exception()
            }
        } catch (e: Exception) {
            // The fallback repeats the insert with DATA set to the full path from buildFilePath.
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.DATA, buildFilePath(activity, fileName))
            }
            val resolver = activity.contentResolver

            resolver.delete(
                MediaStore.Files.getContentUri("external"),
                "${MediaStore.MediaColumns.MIME_TYPE} = ?",
                arrayOf(fileExtension)
            )

            val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)

            if (uri != null) {
                saveDownloadUri(activity, uri)
                resolver.openOutputStream(uri)
            } else {
                // This throw sits inside the catch block, so it is not caught again and leaves the
                // function.
                throw Exception()
            }
        }
    }

    fun buildFilePath(activity: Activity, fileName: String): String {
        // From Android R onward the public Downloads folder is used; below R the app's own
        // Downloads folder is used, and the !! throws if that folder is unavailable.
        val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        } else activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path
        // For example, fileName "123app.apk" gives "<downloads dir>/123app.apk".
        return "$filePath/$fileName"
    }


    fun saveDownloadUri(activity: Activity, uri: Uri) {
        val prefs = activity.getSharedPreferences("LOAD_MANAGER_PREFS", Context.MODE_PRIVATE)

        // The empty default means the first call finds nothing to delete.
        val oldUriString = prefs.getString("LOAD_MANAGER_PREFS_URI", "")

        val resolver: ContentResolver = activity.contentResolver

        if (!oldUriString.isNullOrBlank()) {
            val oldUri = oldUriString.toUri()
            // This deletes the row from the previous download, so at most one recorded entry
            // survives across calls.
            resolver.delete(oldUri, null, null)
        }

        // apply() writes asynchronously, and the in-memory value is visible to the next call right
        // away.
        prefs.edit().putString(
            "LOAD_MANAGER_PREFS_URI", uri.toString()
        ).apply()
    }
}
