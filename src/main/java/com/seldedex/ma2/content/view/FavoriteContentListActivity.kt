/*
 * Shows the list of favourite content by inflating its layout and placing the favourite-list
 * fragment into the container. If the module is still uninitialised, it hands off to the
 * application's force-restart hook and stops instead. Tapped items become ContentDetailActivity
 * intents, or null when the item has no content type.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.R
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus

class FavoriteContentListActivity: AppCompatActivity(), FavoriteContentListActivityInterface {
    companion object: FavoriteContentListActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent = Intent(context, FavoriteContentListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            val app = application as? NautilusApplicationInterface
            app?.onActivityForceRestart(this) ?: Unit
            return
        }
        setContentView(R.layout.activity_favorite_content_list)
        transactFavoriteContentListFragment(R.id.container)
    }

    /**
     * This is the same mapping as the paged list screen: a null contentType returns null.
     */
    override fun createContentDetailActivityIntent(context: Context, content: ContentForView): Intent? {
        return ContentDetailActivity.createIntent(context, content.contentId, content.contentType ?: return null)
    }
}
