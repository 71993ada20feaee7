// Stand-in for Google Play services' OssLicensesMenuActivity (play-services-oss-licenses, not on
// Maven Central): shows the open source licence list, here through AboutLibraries, under the title
// set with setActivityTitle.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mikepenz.aboutlibraries.LibsBuilder

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands off to AboutLibraries and finishes, whereas Google's activity shows its own
        // licence list.
        LibsBuilder()
            .withLicenseShown(true)
            .withActivityTitle(activityTitle ?: "Open source licenses")
            .start(this)
        finish()
    }

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
