/*
 * Groups a mod's downloadable files; ModData carries one as meta_box.
 */
package dev.orange.seventyfour.json

data class MetaBox(
    val download_files: List<DownloadFile>
)
