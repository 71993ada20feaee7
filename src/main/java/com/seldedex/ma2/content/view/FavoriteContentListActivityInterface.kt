/*
 * Declares the contract for activities that show the favourite list, and places that list in their
 * container.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * お気に入りコンテンツ一覧画面を持つActivity
 */
interface FavoriteContentListActivityInterface : ContentListHost {
    interface Builder {
        fun createIntent(context: Context): Intent
    }
}

/**
 * お気に入りコンテンツ一覧を containerId に表示する。
 */
fun <T> T.transactFavoriteContentListFragment(containerId: Int) where T : FragmentActivity, T : FavoriteContentListActivityInterface {
    // The fragment gets no arguments, which puts it in favourite mode.
    supportFragmentManager.beginTransaction()
        .replace(containerId, ContentListFragment.newFavoriteInstance())
        .commit()
}
