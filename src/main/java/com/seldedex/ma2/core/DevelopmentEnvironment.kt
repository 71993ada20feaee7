/*
 * Each baasStage value is shared by a sandbox entry and a public entry, so the value alone does
 * not tell the hosts apart.
 */
package com.seldedex.ma2.core

/**
 * Backend the SDK talks to: the sandbox or public host, each with a staging and a production
 * stage. [baasStage] is sent with each call to tell the stages apart.
 */
enum class DevelopmentEnvironment(val baasStage: String) {
    SANDBOX_STAGING("staging"),
    SANDBOX_PRODUCTION("production"),
    PUBLIC_STAGING("staging"),
    PUBLIC_PRODUCTION("production")
}
