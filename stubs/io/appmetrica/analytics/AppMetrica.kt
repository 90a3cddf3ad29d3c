// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), which no registry here serves.
// Activation only keeps the configuration; nothing is reported anywhere.
package io.appmetrica.analytics

import android.content.Context

object AppMetrica {
    var activeConfig: AppMetricaConfig? = null
        private set

    fun activate(context: Context, config: AppMetricaConfig) {
        activeConfig = config
    }
}

class AppMetricaConfig private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = AppMetricaConfig(apiKey)
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}
