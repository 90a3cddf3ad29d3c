package dev.orange.seventyfour

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * The device's media store for the download helper: Robolectric's own fake refuses every delete by
 * collection, where a real one deletes the matches (or none). Entries are files named by display name.
 */
class MediaStoreDouble : ContentProvider() {
    companion object {
        /**
         * These are static so tests can read them without the provider instance. Nothing here
         * clears them between tests.
         */
        val mimeTypes = mutableListOf<String>()
        val opened = mutableListOf<ParcelFileDescriptor>()
    }
    private val dir get() = context!!.cacheDir

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        mimeTypes += values!!.getAsString(MediaStore.MediaColumns.MIME_TYPE)
        // The returned uri ends in the display name, which openFile maps back to a file of that
        // name in the cache directory.
        return Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    /**
     * Reports nothing deleted, as a real store does when no entry matches.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode)).also { opened += it }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null

    override fun getType(uri: Uri) = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
