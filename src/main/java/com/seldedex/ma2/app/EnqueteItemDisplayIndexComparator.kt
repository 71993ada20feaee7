/*
 * Orders enquete items by their displayIndex, smallest first, so a sort with this comparator
 * yields display order.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem

class EnqueteItemDisplayIndexComparator: Comparator<NautilusUserEnqueteItem> {
    override fun compare(o1: NautilusUserEnqueteItem, o2: NautilusUserEnqueteItem) = compareValues(o1.displayIndex, o2.displayIndex)
}
