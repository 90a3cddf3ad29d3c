/*
 * Wraps one rendered string, which ModData uses as its content.
 */
package dev.orange.seventyfour.json

data class Content(
    val rendered: String
)
