/*
 * Orders enquete groups by their displayIndex, smallest first, so a sort with this comparator
 * yields display order.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup

class EnqueteGroupDisplayIndexComparator: Comparator<NautilusUserEnqueteGroup> {
    override fun compare(o1: NautilusUserEnqueteGroup, o2: NautilusUserEnqueteGroup) = compareValues(o1.displayIndex, o2.displayIndex)
}
