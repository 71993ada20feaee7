/*
 * Defines the module contract. A provider, found by class name, builds a module; the module is
 * initialized as a suspend call and then receives activity callbacks and foreground/background
 * events. The priority decides the start order, and the status reports how initialization went.
 */
package com.seldedex.ma2.core

import android.app.Application

/**
 * An SDK module started by NautilusApp.initialize. It gets the activity callbacks of the app and
 * the process pause/resume once it has registered itself with NautilusApp.addModule.
 */
interface NautilusModule : Application.ActivityLifecycleCallbacks {
    /**
     * Runs as a suspend call, so a module may await network or disk work while it starts.
     */
    suspend fun initialize()

    val moduleStatus: NautilusModuleStatus

    /** Name of the module's config file (its section of the app config). */
    val configFileName: String

    /** The app went to the background. */
    fun onPause()

    /** The app came to the foreground. */
    fun onResume()
}

/**
 * Found by NautilusApp through [NautilusModuleProviders]; gives the module to start.
 */
interface NautilusModuleProvider {
    val initializePriority: NautilusModuleInitializePriority

    fun provideNautilusModule(): NautilusModule
}

/**
 * Order in which modules start: HIGH_1 first, LOW_3 last; same priority keeps list order.
 */
enum class NautilusModuleInitializePriority {
    HIGH_1,
    HIGH_2,
    HIGH_3,
    MIDDLE_1,
    MIDDLE_2,
    MIDDLE_3,
    LOW_1,
    LOW_2,
    LOW_3
}

enum class NautilusModuleStatus {
    UNINITIALIZED,
    SUCCESS,
    /** Initialized, but the backend says the app is not active. */
    RESTRICTED
}
