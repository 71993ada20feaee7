/*
 * Hands the maintenance singleton to the module provider mechanism, declaring HIGH_2 as its
 * initialization priority.
 */
package com.seldedex.ma2.maintenance

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleInitializePriority
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusMaintenanceProvider : NautilusModuleProvider {
    override val initializePriority: NautilusModuleInitializePriority = NautilusModuleInitializePriority.HIGH_2
    override fun provideNautilusModule(): NautilusModule {
        // Each call returns the same object, so every caller shares its listener and module
        // status.
        return NautilusMaintenance
    }
}
