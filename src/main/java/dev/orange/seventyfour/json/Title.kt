/*
 * Wraps one rendered string, which ModData uses as its title.
 */
package dev.orange.seventyfour.json

data class Title(
    val rendered: String
)
