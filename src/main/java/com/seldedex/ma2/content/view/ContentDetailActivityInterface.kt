/*
 * Declares the contract for activities that show one content's detail, plus the helper that places
 * ContentDetailFragment in their container.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.seldedex.ma2.content.ContentType

/**
 * コンテンツ詳細画面を持つActivity
 */
interface ContentDetailActivityInterface {
    interface Builder {
        fun createIntent(context: Context, contentId: Int, contentType: ContentType, pushId: Int? = null): Intent
        fun createIntent(context: Context, contentId: Int): Intent
    }
}

/**
 * intent の ContentDetailNavParams が示すコンテンツの詳細を containerId に表示する。
 */
fun <T> T.transactContentDetailFragment(containerId: Int) where T : FragmentActivity, T : ContentDetailActivityInterface {
    // Missing extras become an empty Bundle, which the fragment shows as its not-found state
    // because no content ID is present.
    supportFragmentManager.beginTransaction()
        .replace(containerId, ContentDetailFragment.newInstance(intent.extras ?: android.os.Bundle()))
        .commit()
}
