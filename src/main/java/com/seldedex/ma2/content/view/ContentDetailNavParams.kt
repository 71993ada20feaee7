/*
 * Builds and reads the bundle passed to the content detail screen.
 */
package com.seldedex.ma2.content.view

import android.os.Bundle
import com.seldedex.ma2.content.ContentType

/**
 * コンテンツ詳細画面への引数
 */
object ContentDetailNavParams {
    private const val KEY_CONTENT_ID = "content_id"
    private const val KEY_CONTENT_TYPE = "content_type"
    private const val KEY_PUSH_ID = "push_id"

    @JvmStatic
    fun createBundle(contentId: Int, contentType: ContentType, pushId: Int? = null): Bundle = Bundle().apply {
        putInt(KEY_CONTENT_ID, contentId)
        // The type is stored by its enum name.
        putString(KEY_CONTENT_TYPE, contentType.name)
        // pushId is written only when given, so pushId() returns null when it was left out.
        pushId?.let { putInt(KEY_PUSH_ID, it) }
    }

    @JvmStatic
    fun contentId(bundle: Bundle): Int? = if (bundle.containsKey(KEY_CONTENT_ID)) bundle.getInt(KEY_CONTENT_ID) else null

    @JvmStatic
    fun pushId(bundle: Bundle): Int? = if (bundle.containsKey(KEY_PUSH_ID)) bundle.getInt(KEY_PUSH_ID) else null
}
