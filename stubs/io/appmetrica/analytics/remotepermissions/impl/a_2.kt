// Stand-in for AppMetrica's remote-permissions model (not served here): the set of permission names.
package io.appmetrica.analytics.remotepermissions.impl

class a_2(private val permissions: Set<String>) {
    fun a(): Set<String> = permissions
}
