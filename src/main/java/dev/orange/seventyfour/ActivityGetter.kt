/*
 * Zero-argument function that always returns the activity it holds.
 */
package dev.orange.seventyfour

import kotlin.jvm.internal.Lambda

class ActivityGetter(
    val activity: MainActivity,
): Lambda<MainActivity>(0), () -> MainActivity {
    override fun invoke(): MainActivity = activity
}
