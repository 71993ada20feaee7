/*
 * Orders content so that items with a positive sort number come first. The chosen key's date or
 * number then decides, and a higher content ID breaks any remaining tie. sort builds one
 * comparator from the key name and order. The two private extensions turn missing or non-positive
 * values into sentinels that keep those items at the end.
 */
package com.seldedex.ma2.content.repository

import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

internal object SortNoPrimaryUtil {
    /**
     * ソートNoを優先してコンテンツを並べ替える
     * 同順位の場合はコンテンツIDの降順で並べる
     */
    internal fun sort(values: List<Content>, sortKey: ContentSortKey): List<Content> {
        val isAsc = sortKey.order == ContentSortKey.Order.ASCENDING
        // 指定キーごとの比較条件
        // 指定順：ASC→指定順ASC、DESC→指定順DESC
        // 掲載日時：ソートNo ASCの後、ASC→掲載日時ASC、DESC→掲載日時DESC
        // 掲載終了：ソートNo ASCの後、ASC→掲載終了ASC、DESC→掲載終了DESC（未設定はいずれも末尾）
        val secondComparator: Comparator<Content> = when (sortKey.keyName) {
            ContentSortKey.KeyName.PUBLISH_START_DATE_TIME -> {
                if (isAsc) {
                    compareBy<Content> {
                        it.sortNumberOrDefault(isAsc = true)
                    }.thenBy { it.publishStartDateTime.dateTimeString }
                } else {
                    compareBy<Content> {
                        it.sortNumberOrDefault(isAsc = true)
                    }.thenByDescending { it.publishStartDateTime.dateTimeString }
                }
            }
            ContentSortKey.KeyName.PUBLISH_END_DATE_TIME -> {
                if (isAsc) {
                    compareBy<Content> {
                        it.sortNumberOrDefault(isAsc = true) // 日時条件の場合ソートNoは昇順にしておく
                    }.thenBy { it.publishEndDateTime.dateTimeStringOrDefault(isAsc) }
                } else {
                    compareBy<Content> {
                        it.sortNumberOrDefault(isAsc = true) // 日時条件の場合ソートNoは昇順にしておく
                    }.thenByDescending { it.publishEndDateTime.dateTimeStringOrDefault(isAsc) }
                }
            }
            // Missing numbers map to Int.MAX_VALUE when ascending and Int.MIN_VALUE when
            // descending, so they land last either way: 3, null, 1 gives 1, 3, null ascending and
            // 3, 1, null descending.
            ContentSortKey.KeyName.SORT_NUMBER -> {
                if (isAsc) {
                    compareBy<Content> {
                        it.sortNumberOrDefault(isAsc)
                    }
                } else {
                    compareByDescending {
                        it.sortNumberOrDefault(isAsc)
                    }
                }
            }
        }
        return values.sortedWith(
            secondComparator
            // 同順位の並びを確定させるためコンテンツIDの降順で比較する
            .thenByDescending {
                it.contentId
            }
        )
    }

    /**
     * ソート対象の数値を取得する
     * 0以下またはnullの場合は昇順・降順に応じたデフォルト値を返す
     */
    private fun Content.sortNumberOrDefault(isAsc: Boolean): Int {
        val sortNumber = this.sortNumber
        // Zero and negative numbers fall through to the same sentinel as null.
        return if (sortNumber != null && sortNumber > 0) {
            sortNumber
        } else {
            if (isAsc) Int.MAX_VALUE else Int.MIN_VALUE
        }
    }

    /**
     * 日時文字列を取得する
     * null(=掲載無制限の場合)は昇順なら「A」、降順なら「!」を返し、いずれの場合も末尾に並ぶようにする
     */
    private fun NautilusZonedDateTime?.dateTimeStringOrDefault(isAsc: Boolean): String {
        if (this != null) {
            return this.dateTimeString
        }
        // The descending branch feeds this into thenByDescending, so for unset end dates to sort
        // last the descending marker must compare below real date strings and the ascending one
        // above them.
        return if (isAsc) {
            "A"
        } else {
            "!"
        }
    }
}
