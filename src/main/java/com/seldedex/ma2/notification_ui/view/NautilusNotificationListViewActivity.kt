/*
 * Hosts the notification list screen behind NautilusNotificationListViewActivityInterface. Its
 * companion acts as the Builder, so callers can obtain the launch intent through that interface
 * type. onCreate checks module status, sets the shared layout, then delegates fragment placement
 * to the interface's transaction method.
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

internal class NautilusNotificationListViewActivity : AppCompatActivity(), NautilusNotificationListViewActivityInterface {
    /**
     * Because the companion object implements the Builder, the class itself can be handed around
     * as an intent factory even though the class is internal.
     */
    companion object : NautilusNotificationListViewActivityInterface.Builder {
        @JvmStatic override fun createIntent(context: Context) = Intent(context, NautilusNotificationListViewActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the module is uninitialized, the application restarts the flow and no layout is
        // inflated.
        if (NautilusConfig.moduleStatus === NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            return
        }

        setContentView(R.layout.activity_nautilus_notification_list_view)

        // The container id passed here must exist in the layout set just above, so this call has
        // to follow setContentView.
        transactNotificationListViewFragment(R.id.fragment_container)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

}
