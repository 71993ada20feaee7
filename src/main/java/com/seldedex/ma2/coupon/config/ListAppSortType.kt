package com.seldedex.ma2.coupon.config

/**
 * リスト等のアプリ内ソート種別設定
 */
enum class ListAppSortType {

    /** 従来の並び順{ @code sort_no }->{ @code id } Desc で並び変え。通常はこれ */
    CLASSIC,

    /**
     * { @code id } Desc で強制並び変え
     */
    ID_DESC_FINALLY,

    /**
     * (オプション) { @code sort_no }->{ @code  update_date } Desc で並び変え
     */
    SORT_NO_PRIMARY;

    companion object {
        /**
         * {@code 文字列 -> ListAppSortType } 変換関数 <br>
         * <p>大文字小文字区別しない</p>
         * @param value 文字列
         * @return ListAppSortType, 重複や存在しない時は null
         */
        internal fun parseOrNull(value: String): ListAppSortType? {
            // The fold carries (match, seen-before) so the input is compared against every
            // constant, e.g. "classic" gives CLASSIC and "foo" gives null.
            return values().fold(Pair<ListAppSortType?, Boolean>(null, false)) { acc, sortType ->
                when {
                    value.equals(sortType.name, true) -> when {
                        // A second case-insensitive match sets the result to null and keeps the
                        // seen flag, so an ambiguous input never resolves.
                        acc.second -> null to true
                        else -> sortType to true
                    }
                    else -> acc
                }
            }.first
        }

    }
}
