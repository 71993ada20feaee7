/*
 * Settles the PID at startup and publishes it through pid. initialize reads the stored PID and
 * install id from secure storage, creating and saving an install id on the first run. It keeps the
 * stored PID when the backend reports it valid, and otherwise asks for a new one for the install
 * id. pid stays null until initialize completes.
 */
package com.seldedex.ma2.identify

import android.content.Context
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusSecureStorage
import com.seldedex.ma2.identify.api.CheckPIdRequest
import com.seldedex.ma2.identify.api.GetPIdRequest
import com.seldedex.ma2.identify.api.IdentifyApiClient
import com.seldedex.ma2.identify.api.IdentifyApiClientImpl
import com.seldedex.ma2.identify.config.NautilusIdentifyConfig
import java.util.UUID

/**
 * Keeps the user's PID: the stored one while the backend still knows it, else a new one.
 */
object NautilusIdentify {
    private const val KEY_PID = "identify.pid"
    private const val KEY_INSTALL_ID = "identify.install_id"

    /**
     * Volatile so that readers on other threads see the value once initialize writes it.
     */
    @Volatile
    var pid: String? = null
        private set

    /**
     * Called by NautilusApp.initialize. Throws NautilusCryptoException when the stored PID can't
     * be read back, and the client's exception when a call fails.
     */
    internal suspend fun initialize(context: Context) {
        val storage = NautilusSecureStorage(context)
        val client: IdentifyApiClient = IdentifyApiClientImpl(
            NautilusApp.nautilusConfig.apiKey,
            NautilusApp.nautilusConfig.environment,
            NautilusApp.appInfo,
            NautilusIdentifyConfig(NautilusConfig)
        )
        val storedPid = storage.getString(KEY_PID)
        // The install id is written once and reused, so every later getPId request sends the same
        // id.
        val installId = storage.getString(KEY_INSTALL_ID) ?: UUID.randomUUID().toString().also {
            storage.putString(KEY_INSTALL_ID, it)
        }
        val known = storedPid != null && client.checkPId(CheckPIdRequest(storedPid)).valid
        // known is true only when storedPid is non-null, which the !! relies on.
        val newPid = if (known) storedPid!! else client.getPId(GetPIdRequest(installId)).pid
        // Storage is written only when the PID changed.
        if (newPid != storedPid) storage.putString(KEY_PID, newPid)
        pid = newPid
    }
}
