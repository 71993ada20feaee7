/*
 * Shows the stamp card list screen by inflating its layout and placing the list fragment in its
 * container, unless the module status is still UNINITIALIZED, in which case it asks the
 * application to force-restart instead.
 */
package com.seldedex.ma2.stamp_ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.stamp_ui.R

/**
 * スタンプカード一覧画面に該当するActivityクラス
 */
open class NautilusStampCardListViewActivity : AppCompatActivity(), NautilusStampCardListViewActivityInterface {
    /**
     * アクティビティ生成時に呼び出されるメソッド.
     *
     * @param savedInstanceState 保存されたインスタンスの状態
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            // Returning skips setContentView, so no fragment is created; if the application does
            // not implement the interface, the as? cast yields null and no restart is requested.
            return
        }

        setContentView(R.layout.activity_stamp_card_list)
        // Runs after setContentView so the stamp_card_list_container view from that layout is
        // already present.
        transactStampCardListViewFragment(R.id.stamp_card_list_container)
    }

    /**
     * アクティビティのアップボタンが押された場合に呼び出されるメソッド
     *
     * @return  処理したかどうか(true/false)
     */
    override fun onSupportNavigateUp(): Boolean {
        // Up closes this activity rather than navigating to a parent.
        finish()
        return super.onSupportNavigateUp()
    }

}
