/*
 * Hosts the paged notification list. After the module initialization check passes, it places a new
 * pager fragment in the shared list layout's container.
 */
package com.seldedex.ma2.notification_ui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.notification_ui.R

import kotlin.jvm.JvmStatic

class NautilusNotificationListPagerActivity : AppCompatActivity() {
    companion object {
        /**
         * The intent carries no extras, because the pager fragment is created without arguments.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, NautilusNotificationListPagerActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An uninitialized module triggers the application's forced restart instead of showing the
        // screen. Returning here skips inflating the layout.
        if (NautilusConfig.moduleStatus === NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            return
        }

        // The layout must contain fragment_container for the replace below.
        setContentView(R.layout.activity_nautilus_notification_list_view)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, NautilusNotificationListPagerFragment.newInstance())
            .commit()
    }

    /**
     * Up closes the screen rather than navigating to a parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
