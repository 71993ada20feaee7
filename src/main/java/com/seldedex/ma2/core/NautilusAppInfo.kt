/*
 * Describes the app and device, and composes them into a user-agent string; create fills these
 * fields from the package manager and Build.
 */
package com.seldedex.ma2.core

import android.content.Context
import android.os.Build

/**
 * The app and device as the backend sees them; [userAgent] goes with every call.
 */
data class NautilusAppInfo(
    val packageName: String,
    val appVersion: String,
    val osVersion: String,
    val deviceModel: String
) {
    val userAgent: String
        get() = "MA2/$appVersion ($packageName; Android $osVersion; $deviceModel)"

    companion object {
        fun create(context: Context): NautilusAppInfo {
            val version = runCatching {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            }.getOrNull()
            // A failed lookup or a null version name becomes "0", and a null release or model
            // becomes an empty string, so every field is non-null.
            return NautilusAppInfo(context.packageName, version ?: "0", Build.VERSION.RELEASE ?: "", Build.MODEL ?: "")
        }
    }
}
