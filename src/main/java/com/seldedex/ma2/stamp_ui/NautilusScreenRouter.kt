/*
 * Maps screen enum values to the activity classes the app registers, and builds intents for them.
 * It also supplies configValue, the property delegate behind the UI modules' configurable values.
 * The delegate reads the config on every property access, and any exception while reading falls
 * back to the default.
 */
package com.seldedex.ma2.stamp_ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.config.NautilusConfigValue
import kotlin.properties.ReadOnlyProperty

/**
 * Activities the app registers for each screen of a module; [createIntent] opens them with a params bundle.
 */
class NautilusScreenRouter<T : Enum<T>> internal constructor(private val qrCodeReaderType: T) {
    private val screens = mutableMapOf<T, Class<out Activity>>()

    fun register(screenType: T, clazz: Class<out Activity>) {
        // Registering the same screen again replaces the earlier class.
        screens[screenType] = clazz
    }

    /** Null when no activity is registered for [screenType]. */
    fun createIntent(context: Context, screenType: T, params: Bundle = Bundle()): Intent? =
        screens[screenType]?.let { Intent(context, it).putExtras(params) }

    /**
     * Throws IllegalStateException when no reader screen was registered, where createIntent would
     * return null.
     */
    fun routeQrCodeReader(context: Context, params: Bundle): Intent =
        checkNotNull(createIntent(context, qrCodeReaderType, params)) { "no QR code reader registered" }
}

/**
 * A config text of the UI modules: app config value "<prefix><property name>", else [default].
 */
internal fun <V : Any> configValue(prefix: String, default: V, read: (NautilusConfigValue) -> V?) =
    ReadOnlyProperty<Any?, V> { _, property ->
        runCatching { read(NautilusConfig.getValueForKey(prefix + property.name, default)) }.getOrNull() ?: default
    }
