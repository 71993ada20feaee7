/*
 * Hosts the stamp card detail fragment on its own screen, passing the activity's extras on as the
 * fragment's arguments.
 */
package com.seldedex.ma2.stamp_ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.stamp_ui.R
import com.seldedex.ma2.view.ktx.ActivityUtils

/**
 * スタンプカード詳細画面を単独で表示するActivity (extras: [NautilusStampCardDetailNavParams]).
 */
open class NautilusStampCardDetailViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the module check returns true, nothing else is set up.
        if (ActivityUtils.checkModuleStatusOnActivityCreate(this)) return
        // The fragment brings its own toolbar.
        supportActionBar?.hide()
        setContentView(R.layout.activity_stamp_card_detail)
        // Only on first creation; after recreation, the fragment manager restores the existing
        // fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.stamp_card_detail_container, NautilusStampCardDetailViewFragment.newInstance(intent.extras ?: Bundle()))
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
