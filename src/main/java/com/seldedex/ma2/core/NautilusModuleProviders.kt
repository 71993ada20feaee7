/*
 * Lists provider classes by name, so a module is loaded only when its class is present in the
 * build.
 */
package com.seldedex.ma2.core

/**
 * Class names of the module providers NautilusApp.initialize starts (each needs a public no-arg
 * constructor). A name whose class is missing is skipped.
 */
internal object NautilusModuleProviders {
    val classNames = listOf(
        "com.seldedex.ma2.maintenance.NautilusMaintenanceProvider"
    )
}
