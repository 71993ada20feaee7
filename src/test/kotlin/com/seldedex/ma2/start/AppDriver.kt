/*
 * Keeps an Activity back stack in step with the app by idling the main looper, then draining the
 * intents Robolectric recorded as started and checking each activity's isFinishing flag. start and
 * finish move lifecycles in the order a device uses. The old top is paused before the new activity
 * is built and stopped after it, and a finishing top hands its result to its parent before that
 * parent is restarted and resumed. run repeats these steps and judges a screen only after it has
 * stayed unchanged for quietMs.
 */
package com.seldedex.ma2.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Plays Android's part for one app under Robolectric: starts the activities the app asks for,
 * keeps them as a back stack, finishes them when they finish and hands their result to the
 * activity that started them. With [user] set it also taps, on a screen that waits, the lowest
 * enabled view that reacts to clicks (the way a user goes through onboarding).
 */
class AppDriver(var user: Boolean = false) {
    /**
     * parent is the top at the moment this entry started. A result goes back only if that same
     * activity becomes top again.
     */
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val parent: Activity?)

    private val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Entry>()
    /**
     * True between home and the next start. The top is already stopped then, so start must not
     * pause or stop it again.
     */
    private var away = false

    val top: Activity? get() = stack.lastOrNull()?.controller?.get()
    val activities: List<Activity> get() = stack.map { it.controller.get() }

    /**
     * Goes through start, so CLEAR_TOP and SINGLE_TOP apply to the first intent too.
     */
    fun launch(intent: Intent) = start(intent)

    /** Home: the app goes to the background, its top screen stopped. */
    fun home() {
        // Throws on an empty stack.
        stack.last().controller.pause().stop()
        away = true
    }

    /**
     * Runs the app until [until] holds on a settled screen, or [timeoutMs] passes. [onSettled] is
     * called each time a new top activity has had [quietMs] without changes.
     */
    fun run(timeoutMs: Long, quietMs: Long = 700, onSettled: (Activity) -> Unit = {}, until: (Activity?) -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        // Starting the clock here means even the first screen must stay unchanged for quietMs
        // before until is asked.
        var lastChange = System.currentTimeMillis()
        var reported: Activity? = null
        var taps = 0
        while (System.currentTimeMillis() < deadline) {
            // Idling first lets posted work run, which may start or finish activities that step
            // then picks up.
            shadowOf(Looper.getMainLooper()).idle()
            if (step()) lastChange = System.currentTimeMillis()
            val current = top
            if (current != null && System.currentTimeMillis() - lastChange >= quietMs) {
                // onSettled runs once per distinct top object and resets the tap budget.
                if (current !== reported) {
                    reported = current
                    taps = 0
                    onSettled(current)
                }
                if (until(current)) return true
                // Taps only when no dialog is showing, and at most 12 times per settled screen, so
                // a screen whose taps change nothing cannot loop forever. A tap restarts the quiet
                // period.
                if (user && shownDialogs().isEmpty() && taps < 12 && tap(current)) {
                    taps++
                    lastChange = System.currentTimeMillis()
                }
            }
            // The pause gives background threads time to post back before the next idle.
            Thread.sleep(10)
        }
        // At the deadline, until is asked once more without the quiet rule.
        return until(top)
    }

    /** Starts what the app asked for and removes finished activities; true when the stack changed. */
    private fun step(): Boolean {
        var changed = false
        while (true) {
            // Drains every recorded intent. One with no component is dropped without starting
            // anything.
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component != null) {
                start(next)
                changed = true
            }
        }
        // filter makes a copy first, because finish removes entries from stack.
        stack.filter { it.controller.get().isFinishing }.forEach { finish(it); changed = true }
        return changed
    }

    private fun start(intent: Intent) {
        // CLEAR_TOP: the screens above one of that class finish; with SINGLE_TOP it takes the intent and comes back.
        val existing = stack.lastOrNull { it.controller.get().javaClass.name == intent.component!!.className }
            ?.takeIf { intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 }
        if (existing != null) {
            // Entries above it are only marked finishing. The next step removes and destroys them.
            stack.drop(stack.indexOf(existing) + 1).forEach { it.controller.get().finish() }
            if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
                // With SINGLE_TOP the existing activity gets the intent through newIntent, and
                // nothing new is built.
                existing.controller.newIntent(intent)
                return
            }
            // Without SINGLE_TOP the existing activity finishes too, and a fresh instance is built
            // below.
            existing.controller.get().finish()
        }
        val parent = top
        // The old top is paused before the new activity is created and stopped after it is
        // resumed.
        if (!away) stack.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        if (parent != null && !away) stack.last().controller.stop()
        away = false
        stack += Entry(controller, intent, parent)
    }

    private fun finish(entry: Entry) {
        // Only the top needs pause and stop here. Covered entries were already stopped when
        // something started above them.
        val wasTop = entry === stack.last()
        if (wasTop) entry.controller.pause().stop()
        entry.controller.destroy()
        stack.remove(entry)
        val newTop = stack.lastOrNull() ?: return
        // Finishing a covered entry leaves the top untouched.
        if (!wasTop) return
        val finished = shadowOf(entry.controller.get())
        // A result goes only to the activity that started this one. runCatching keeps a failing
        // receiveResult from ending the run.
        if (entry.parent === newTop.controller.get()) {
            runCatching { shadowOf(newTop.controller.get()).receiveResult(entry.intent, finished.resultCode, finished.resultIntent) }
        }
        newTop.controller.restart().resume()
    }

    /** Taps the lowest enabled, shown view that has a click listener; false when there is none. */
    private fun tap(activity: Activity): Boolean {
        val candidates = mutableListOf<View>()
        fun walk(v: View) {
            if (v.isShown && v.isEnabled && v.hasOnClickListeners()) candidates += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // The lowest view is the candidate with the largest bottom edge of its visible rect on
        // screen.
        val target = candidates.maxByOrNull { Rect().also { r -> it.getGlobalVisibleRect(r) }.bottom } ?: return false
        println("launcher: tap ${(target as? TextView)?.text ?: target.javaClass.simpleName} on ${activity.javaClass.simpleName}")
        target.performClick()
        return true
    }

    companion object {
        /**
         * The isShowing filter drops dialogs Robolectric still lists after they were dismissed.
         */
        fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

        /** The texts shown in [root] and below, in layout order. */
        fun texts(root: View): List<String> {
            val out = mutableListOf<String>()
            fun walk(v: View) {
                // Hidden views and everything under them are skipped. The output follows
                // depth-first child order.
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return out
        }
    }
}
