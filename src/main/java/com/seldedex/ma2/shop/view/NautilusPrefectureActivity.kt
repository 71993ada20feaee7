/*
 * Shows the prefecture picker used by shop search. The deprecated factory routes the currently
 * selected prefecture codes through the shop router. onCreate passes the intent's extras to the
 * prefecture fragment.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.view.ktx.ActivityUtils

import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

class NautilusPrefectureActivity : AppCompatActivity() {
    companion object {
        @Deprecated(
                message="Router経由の呼び出しに変更するため廃止します",
                replaceWith = ReplaceWith("NautilusShop.router.routeShopSearchPrefecture(Context, NautilusPrefectureNavParams.createBundle(selectedPrefectureCodeList))"),
                level = DeprecationLevel.WARNING
        )
        /**
         * The selected codes travel in the bundle built by NautilusPrefectureNavParams. An empty
         * list still produces a bundle, so extras remain present.
         */
        @JvmStatic
        fun createIntent(context: Context, selectedPrefectureCodeList: List<Int>): Intent = NautilusShop.router.routeShopSearchPrefecture(context, NautilusPrefectureNavParams.createBundle(selectedPrefectureCodeList))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup stops when the module status check reports true, before any content is set.
        if(ActivityUtils.checkModuleStatusOnActivityCreate(this)) return

        setContentView(R.layout.activity_nautilus_prefecture)
        supportFragmentManager.beginTransaction()
                .replace(R.id.prefecture_container, NautilusPrefectureFragment.newInstance(intent.extras!!))
                .commit()
    }

    /**
     * Up finishes this activity, returning to whichever screen launched the picker.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

}
