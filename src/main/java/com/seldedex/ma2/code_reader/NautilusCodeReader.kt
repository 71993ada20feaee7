/*
 * Carries a read code from the reader screen back to the screen that asked for it. The asking
 * screen sets itself as handler, and the reader screen's extras are built with createBundle and
 * turned back into a setting by parse. When a result or detection error is reported, it is handed
 * to the handler. If that handler has a lifecycle, delivery waits until it is started.
 */
package com.seldedex.ma2.code_reader

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/** Code formats the reader can look for. */
enum class NautilusCodeFormat {
    QR_CODE
}

/** What the reader screen shows and which format it reads. */
data class NautilusCodeReaderSetting(
    val title: String?,
    val description: String?,
    val codeFormat: NautilusCodeFormat
)

/** Receives what the reader screen read. Each method returns whether it handled the result. */
interface NautilusCodeReaderHandler {
    fun handleCodeText(codeText: String): Boolean

    fun handleCodeDetectionError(e: Exception): Boolean
}

/** Extras of the reader screen: a [NautilusCodeReaderSetting]. */
object NautilusCodeReaderNavParams {
    private const val KEY_TITLE = "code_reader_title"
    private const val KEY_DESCRIPTION = "code_reader_description"
    private const val KEY_CODE_FORMAT = "code_reader_code_format"

    fun createBundle(setting: NautilusCodeReaderSetting): Bundle = Bundle().apply {
        putString(KEY_TITLE, setting.title)
        putString(KEY_DESCRIPTION, setting.description)
        // Stored by enum name, so parse can match it back against values().
        putString(KEY_CODE_FORMAT, setting.codeFormat.name)
    }

    fun parse(bundle: Bundle?): NautilusCodeReaderSetting = NautilusCodeReaderSetting(
        title = bundle?.getString(KEY_TITLE),
        description = bundle?.getString(KEY_DESCRIPTION),
        codeFormat = NautilusCodeFormat.values().firstOrNull { it.name == bundle?.getString(KEY_CODE_FORMAT) } ?: NautilusCodeFormat.QR_CODE
    )
}

/**
 * Hands what a reader screen read to the screen that asked for it (the last handler set; held weakly),
 * once that screen is started again when it is a lifecycle owner.
 */
object NautilusCodeReader {
    /**
     * Held weakly so a finished screen that never received a result is not kept alive; a collected
     * handler counts as none waiting.
     */
    private var handler: WeakReference<NautilusCodeReaderHandler>? = null

    fun setCodeReaderHandler(handler: NautilusCodeReaderHandler) {
        this.handler = WeakReference(handler)
    }

    /** False when no handler is waiting. */
    fun onCodeRead(codeText: String): Boolean = deliver { it.handleCodeText(codeText) }

    fun onCodeDetectionError(e: Exception): Boolean = deliver { it.handleCodeDetectionError(e) }

    /** Calls [handle] on the handler now when it is started, else when it starts (true: it will). */
    private fun deliver(handle: (NautilusCodeReaderHandler) -> Boolean): Boolean {
        val target = handler?.get() ?: return false
        val lifecycle = (target as? LifecycleOwner)?.lifecycle
        // A handler without a lifecycle, or one already started, is called at once and its own
        // return value is passed back.
        if (lifecycle == null || lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return handle(target)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Removed before handling so that a later start does not deliver the same result
                // twice.
                lifecycle.removeObserver(this)
                handle(target)
            }
        })
        // Reports true before the handler has run, because delivery is now pending.
        return true
    }
}
