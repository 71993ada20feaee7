/*
 * Shows one content item's detail by placing the detail fragment into its layout, after the same
 * module-initialisation check used by the list screens. Its intents come from the companion, which
 * packs the content ID, the type and an optional push ID into extras through
 * ContentDetailNavParams.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.ContentType
import com.seldedex.ma2.content.R
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus

class ContentDetailActivity : AppCompatActivity(), ContentDetailActivityInterface {
    companion object : ContentDetailActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context, contentId: Int, contentType: ContentType, pushId: Int?): Intent
                = Intent(context, ContentDetailActivity::class.java).apply { putExtras(ContentDetailNavParams.createBundle(contentId, contentType, pushId)) }

        /**
         * DeprecationLevel.ERROR makes any call to this overload fail to compile, though it must
         * still be overridden because the Builder declares it.
         */
        @JvmStatic
        @Deprecated(message = "コンテンツIDとコンテンツ種別を引数に取る実装に差し替えてください",
            replaceWith = ReplaceWith("createIntent(context, contentId, contentType)"),
            level = DeprecationLevel.ERROR)
        override fun createIntent(context: Context, contentId: Int): Intent = Intent(context, ContentDetailActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the module is uninitialised, the restart is left to the application and the layout
        // is never inflated.
        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            val app = application as? NautilusApplicationInterface
            app?.onActivityForceRestart(this) ?: Unit
            return
        }
        setContentView(R.layout.activity_content_detail)
        transactContentDetailFragment(R.id.container)
    }

    override fun onSupportNavigateUp(): Boolean {
        // finish() closes the screen on up navigation, while the return value still comes from the
        // superclass.
        finish()
        return super.onSupportNavigateUp()
    }
}
