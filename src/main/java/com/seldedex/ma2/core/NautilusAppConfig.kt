/*
 * Carries the environment and API key given to initialization; the Builder's setters can be
 * chained because each one returns the builder.
 */
package com.seldedex.ma2.core

/**
 * What the app hands to NautilusApp.initialize.
 */
data class NautilusAppConfig(
    val environment: DevelopmentEnvironment,
    val apiKey: String
) {
    class Builder {
        /**
         * If a setter is never called, build falls back to PUBLIC_PRODUCTION and an empty key.
         */
        private var environment = DevelopmentEnvironment.PUBLIC_PRODUCTION
        private var apiKey = ""

        fun setEnvironment(environment: DevelopmentEnvironment) = apply { this.environment = environment }

        fun setApiKey(apiKey: String) = apply { this.apiKey = apiKey }

        fun build() = NautilusAppConfig(environment, apiKey)
    }
}
