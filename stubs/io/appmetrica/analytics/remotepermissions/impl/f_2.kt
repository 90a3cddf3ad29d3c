// Stand-in for AppMetrica's remote-permissions proto message (not served here): the permission names
// as bytes, absent until set.
package io.appmetrica.analytics.remotepermissions.impl

class f_2 {
    var a: Array<ByteArray>? = null
}
