// Stand-in for AppMetrica's core-api converter interface (io.appmetrica.analytics.coreapi), which no
// registry here serves: converts a model to its proto message and back.
package io.appmetrica.analytics.coreapi.internal.data

interface ProtobufConverter<S, T> {
    fun fromModel(value: S): T
    fun toModel(value: T): S
}
