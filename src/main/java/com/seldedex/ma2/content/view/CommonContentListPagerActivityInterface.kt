/*
 * Declares the contract for activities that host the category tab list. Helpers put the starting
 * category into an intent and place ContentPagerFragment in a container.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.seldedex.ma2.content.ContentCategory

/**
 * コンテンツ一覧(カテゴリー別タブ)画面を持つActivity
 */
interface CommonContentListPagerActivityInterface : ContentListHost {
    interface Builder {
        fun createIntent(context: Context): Intent
        fun createIntent(context: Context, category: ContentCategory): Intent
        fun createIntent(context: Context, categoryId: Int): Intent
        fun createIntent(context: Context, categoryAlias: String): Intent
    }
}

/**
 * 一覧の項目をタップした時に詳細画面を開くActivity
 */
interface ContentListHost {
    fun createContentDetailActivityIntent(context: Context, content: ContentForView): Intent?
}

/**
 * ContentPagerFragment reads these keys back to pick its first tab. The ID key is checked with
 * containsKey, so 0 is a valid ID.
 */
internal const val EXTRA_CATEGORY_ID = "content_category_id"
internal const val EXTRA_CATEGORY_ALIAS = "content_category_alias"

/** 最初に表示するカテゴリーのID */
fun Intent.putCategoryId(categoryId: Int): Intent = putExtra(EXTRA_CATEGORY_ID, categoryId)

/** 最初に表示するカテゴリーのエイリアス */
fun Intent.putCategoryAlias(categoryAlias: String): Intent = putExtra(EXTRA_CATEGORY_ALIAS, categoryAlias)

/**
 * カテゴリー別タブのコンテンツ一覧を containerId に表示する。
 */
fun <T> T.transactContentPagerFragment(containerId: Int) where T : FragmentActivity, T : CommonContentListPagerActivityInterface {
    // The whole intent extras are handed to the pager, so putCategoryId and putCategoryAlias on
    // the launching intent decide the starting tab. replace drops any fragment already in the
    // container.
    supportFragmentManager.beginTransaction()
        .replace(containerId, ContentPagerFragment.newInstance(intent.extras))
        .commit()
}
