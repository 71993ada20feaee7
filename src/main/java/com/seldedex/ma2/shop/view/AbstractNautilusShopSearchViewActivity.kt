/*
 * Base activity for shop search, also acting as a NautilusLocationProvider for subclasses. It
 * shows the search fragment with the launch intent's arguments once the module status check
 * passes.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.view.ktx.ActivityUtils

/**
 * 店舗検索機能を提供するActivity。
 */
abstract class AbstractNautilusShopSearchViewActivity : AppCompatActivity(), NautilusLocationProvider {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A true result means the module check has taken over, so setup stops before the layout is
        // set.
        if (ActivityUtils.checkModuleStatusOnActivityCreate(this)) return

        setContentView(R.layout.activity_nautilus_shop_search_view)
        // A missing extras bundle is replaced with an empty one, so the fragment always receives
        // arguments.
        supportFragmentManager.beginTransaction()
            .replace(R.id.shop_search_view_container, NautilusShopSearchViewFragment.newInstance(intent.extras ?: Bundle()))
            .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

}
