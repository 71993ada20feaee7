package com.seldedex.ma2.maintenance

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * A maintenance period as the app sees it. [toDatetime] null means open-ended.
 */
data class NautilusMaintenanceData(
    val fromDatetime: NautilusZonedDateTime,
    val toDatetime: NautilusZonedDateTime?,
    val maintenanceTitle: String?,
    val maintenanceMessage: String?,
    val extData: Map<String, Any?>?
)
