package io.appmetrica.analytics.remotepermissions.impl

import org.junit.Assert.assertEquals
import org.junit.Test

class ConverterTest {
    @Test
    fun remotePermissionsRoundTripThroughTheProtoForm() {
        val converter = c_2()
        val names = setOf("android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS")
        val proto = converter.fromModel(a_2(names))
        assertEquals(2, proto.a!!.size)
        assertEquals(names, converter.toModel(proto).a())
        // A message whose field was never set converts to an empty set rather than failing.
        assertEquals(emptySet<String>(), converter.toModel(f_2()).a())
    }
}
