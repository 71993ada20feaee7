package com.seldedex.ma2.maintenance

/**
 * Which maintenance is in force: the whole system's, or this app's own.
 */
enum class NautilusMaintenanceStatus {
    SYSTEM_MAINTENANCE,
    INDIVIDUAL_MAINTENANCE
}
