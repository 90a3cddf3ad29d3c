/*
 * Describes one downloadable file entry with its identifiers, path and URL.
 */
package dev.orange.seventyfour.json

data class DownloadFile(
    val ID: String,
    val name: String,
    val path: String,
    val title: String,
    val url: String
)
