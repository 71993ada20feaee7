/*
 * Hosts the paged content list screen, opened by intents from the companion that may carry a
 * numeric category ID or a category alias. On creation it checks that the module is initialised,
 * then inflates its layout and places the pager fragment in the container view. It also turns a
 * tapped ContentForView into an intent for ContentDetailActivity.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.ContentCategory
import com.seldedex.ma2.content.R
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus

class CommonContentListPagerActivity: AppCompatActivity(), CommonContentListPagerActivityInterface {
    companion object : CommonContentListPagerActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent = Intent(context, CommonContentListPagerActivity::class.java)
        @JvmStatic
        override fun createIntent(context: Context, category: ContentCategory): Intent = Intent(context, CommonContentListPagerActivity::class.java).apply { putCategoryId(category.categoryId) }
        @JvmStatic
        override fun createIntent(context: Context, categoryId: Int): Intent = Intent(context, CommonContentListPagerActivity::class.java).apply { putCategoryId(categoryId) }
        @JvmStatic
        override fun createIntent(context: Context, categoryAlias: String): Intent = Intent(context, CommonContentListPagerActivity::class.java).apply { putCategoryAlias(categoryAlias) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While the module status is UNINITIALIZED, the application is asked to restart the
        // activity if it implements NautilusApplicationInterface, and onCreate returns before any
        // layout is set.
        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            val app = application as? NautilusApplicationInterface
            app?.onActivityForceRestart(this) ?: Unit
            return
        }
        setContentView(R.layout.activity_common_content_list_pager)
        transactContentPagerFragment(R.id.container)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    override fun createContentDetailActivityIntent(context: Context, content: ContentForView): Intent? {
        // The elvis return gives null when contentType is null, because the detail intent requires
        // a type.
        return ContentDetailActivity.createIntent(context, content.contentId, content.contentType ?: return null)
    }
}
