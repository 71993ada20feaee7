package com.seldedex.ma2.maintenance.api

/**
 * Reads the maintenance files: the system one and this app's one.
 */
internal interface MaintenanceApiClient {
    suspend fun getMaintenanceFile(): MaintenanceResult
    suspend fun getAppMaintenanceFile(): MaintenanceResult
}

/**
 * The outcome of reading one maintenance file: [checkResult] is true when its period covers now.
 */
internal data class MaintenanceResult(
    val checkResult: Boolean,
    val maintenanceData: MaintenanceData?
)

/**
 * A maintenance file as served (ISO-8601 date-times with offset).
 */
internal data class MaintenanceData(
    val fromDatetime: String,
    val toDatetime: String? = null,
    val maintenanceTitle: String? = null,
    val maintenanceMessage: String? = null,
    val extData: Map<String, Any?>? = null
)

internal data class MaintenanceErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?
) : com.seldedex.ma2.util.network.MaBaasApiErrorResponse
