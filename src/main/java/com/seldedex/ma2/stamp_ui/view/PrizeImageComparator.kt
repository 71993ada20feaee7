/*
 * Orders prize images by ascending sortNumber, so that the prize adapter can pick the first image
 * that has a URL.
 */
package com.seldedex.ma2.stamp_ui.view

import com.seldedex.ma2.stamp.StampPrizeImage
import kotlin.comparisons.compareValues

class PrizeImageComparator : Comparator<StampPrizeImage> {
    override fun compare(a: StampPrizeImage, b: StampPrizeImage): Int {
        // A missing sortNumber counts as 0, so those images sort among the ones numbered 0.
        return compareValues(a.sortNumber ?: 0, b.sortNumber ?: 0)
    }
}
