/*
 * Hosts the disaster notification detail screen for a single push id. createIntent packs the id
 * into extras through the nav params helper. onCreate hands those extras unchanged to the detail
 * fragment, after first confirming that the module is initialized.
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

class NautilusNotificationDisasterDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * The returned intent's extras carry the pushId, which onCreate later depends on.
         */
        @JvmStatic
        fun createIntent(context: Context, pushId: Int): Intent = Intent(context, NautilusNotificationDisasterDetailActivity::class.java).apply { putExtras(NautilusNotificationDisasterDetailNavParams.createBundle(pushId)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the module is uninitialized, the application is asked to force-restart the flow and
        // setup stops before any layout is set. An application that does not implement
        // NautilusApplicationInterface gets no call.
        if (NautilusConfig.moduleStatus === NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            return
        }

        // The layout is shared with the list screens and must provide fragment_container.
        setContentView(R.layout.activity_nautilus_notification_list_view)
        // Extras must be present, as createIntent guarantees; a launch without extras fails here.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, NautilusNotificationDisasterDetailFragment.newInstance(intent.extras!!))
                .commit()
    }

    /**
     * Up navigation simply closes this activity before delegating to the default handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
