/*
 * Shows the terms of use, read from a bundled asset text file, with an OK button that returns
 * RESULT_OK to the caller and finishes. Callers start it through createOnboardingIntent or
 * createIntent, whose boolean extra onCreate reads into isOnboarding. That flag decides whether
 * the toolbar gets an up arrow and whether Back aborts onboarding before finishing. If the config
 * is not ready, onCreate hands the activity to the application's force-restart hook and stops
 * before any view is built.
 */
package com.seldedex.ma2.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.appbar.MaterialToolbar
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.view.NautilusView

class TermsOfUseActivity : AppCompatActivity() {

    private var isOnboarding = false

    companion object {
        private const val TERMS_OF_USE_ASSETS_FILE_NAME = "terms_of_use.txt"
        private const val EXTRA_IS_ONBOARDING = "isOnboarding"
        fun createOnboardingIntent(context: Context): Intent =
            Intent(context, TermsOfUseActivity::class.java).apply {
                putExtra(EXTRA_IS_ONBOARDING, true)
            }

        fun createIntent(context: Context): Intent =
            Intent(context, TermsOfUseActivity::class.java).apply {
                putExtra(EXTRA_IS_ONBOARDING, false)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means no views or back callback are set up; the restart
        // hook runs only if the application implements NautilusApplicationInterface.
        if (!NautilusConfig.isReady()) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            return
        }
        setContentView(R.layout.activity_terms_of_use)

        // Must be read before toolbar.setup(), which checks isOnboarding; a missing extra counts
        // as not onboarding.
        isOnboarding = intent.getBooleanExtra(EXTRA_IS_ONBOARDING, false)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setup()

        val textView = findViewById<TextView>(R.id.terms_of_use_text_view)
        // Reads the whole asset into one string; use closes the reader even if reading throws.
        val termsOfUseText = assets.open(TERMS_OF_USE_ASSETS_FILE_NAME)
            .bufferedReader().use { it.readText() }
        textView.text = termsOfUseText

        findViewById<TextView>(R.id.confirm_terms_of_use_button).apply {
            text = resources.getString(R.string.terms_of_use_button)
            setOnClickListener {
                NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapTermsOfUseOK())
                // Only this path sets a result, so Back and up finish with the default cancelled
                // result.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this) {
            if (isOnboarding) {
                NautilusOnboardingNavigation.abortOnboarding()
            }
            // Disabling this callback sends any later back press to the dispatcher's other
            // handlers instead of running this one again.
            isEnabled = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowTermsOfUse())
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    private fun MaterialToolbar.setup() {
        title = resources.getString(R.string.terms_of_use_title)
        setBackgroundColor(NautilusView.color.topBar)
        setTitleTextColor(NautilusView.color.onTopBar)
        // The up arrow appears only outside onboarding; during onboarding the toolbar has no
        // navigation icon, leaving OK and Back as the exits.
        if (!isOnboarding) {
            val upArrow = ResourcesCompat.getDrawable(
                resources,
                androidx.appcompat.R.drawable.abc_ic_ab_back_material,
                null
            )
            upArrow?.run {
                DrawableCompat.wrap(this)
                DrawableCompat.setTint(this, NautilusView.color.onTopBar)
            }
            navigationIcon = upArrow
            setNavigationOnClickListener { onSupportNavigateUp() }
        }
    }

}
