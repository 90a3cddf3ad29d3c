/*
 * Holds one advertised app's image, display name and link target.
 */
package dev.orange.seventyfour.json

data class AdsAppData(
    val img: String,
    val name: String,
    val url: String,
)
