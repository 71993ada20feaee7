/*
 * Opens the launcher activity with an AppDriver in user mode and lets it tap through screens until
 * a MainActivity is on top. Each newly settled screen's texts and dialogs are printed and a PNG of
 * it is written. Native graphics mode is what lets decorView.draw produce real pixels.
 */
package com.seldedex.ma2.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.app.SplashActivity
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.startProcessLifecycle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README: `mvn test -Dtest=StartApp`), a launcher, not a test: the runner starts
 * the stand-in server and creates the manifest's application; this opens the launcher activity
 * and lets the app's flow run (tapping through onboarding as a user would) until the main screen
 * has settled. Each screen reached is printed with its visible texts and saved as a PNG under
 * target/screens/.
 */
@RunWith(MaTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Relative to the working directory, and created when the class is instantiated.
     */
    private val dir = File("target/screens").apply { mkdirs() }
    /**
     * Numbers the screens in the order they are shown.
     */
    private var count = 0
    /**
     * Screens already printed, so onSettled does not show the same activity twice.
     */
    private val shown = mutableSetOf<Activity>()

    @Test
    fun start() {
        println("launcher: stand-in server at ${server.origin}")
        val app = RuntimeEnvironment.getApplication()
        // Set up before the first activity starts, so the process lifecycle sees it start.
        startProcessLifecycle()
        // Falls back to SplashActivity with the launcher category when the package manager has no
        // launch intent.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity::class.java).addCategory(Intent.CATEGORY_LAUNCHER)
        val driver = AppDriver(user = true)
        driver.launch(intent)
        driver.top?.let { show(it) }
        // MainActivity is left out of onSettled. It is shown once, after the extra run below.
        val reached = driver.run(timeoutMs = 90_000, onSettled = { if (it !is MainActivity && it !in shown) show(it) }) { it is MainActivity }
        // Lets the main screen's tab load its data before it is shown.
        driver.user = false
        // until always returns false, so this only runs the app for 3 s with taps off.
        driver.run(timeoutMs = 3_000) { false }
        driver.top?.let { show(it) }
        println(if (reached) "launcher: main screen reached" else "launcher: stopped at ${driver.top?.javaClass?.name}")
    }

    private fun show(activity: Activity) {
        shown += activity
        count++
        println("=== screen $count: ${activity.javaClass.name}")
        AppDriver.texts(activity.window.decorView).forEach { println("  $it") }
        AppDriver.shownDialogs().forEach { dialog ->
            println("  [dialog]")
            dialog.window?.decorView?.let { AppDriver.texts(it) }?.forEach { println("    $it") }
        }
        val root: View = activity.window.decorView
        // Skipped when the decor view has never been laid out.
        if (root.width > 0 && root.height > 0) {
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            // The two-digit screen number keeps the files in order.
            val file = File(dir, "%02d-%s.png".format(count, activity.javaClass.simpleName))
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  saved ${file.path}")
        }
    }
}
