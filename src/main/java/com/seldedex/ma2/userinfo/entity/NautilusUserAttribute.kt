package com.seldedex.ma2.userinfo.entity

import com.seldedex.ma2.util.geo.NautilusPrefectureCode

/**
 * The member's attributes; [birthday] reads "yyyy/MM/dd". A null field is not set.
 */
data class NautilusUserAttribute(
    val birthday: String? = null,
    val gender: NautilusUserGenderType? = null,
    val prefecture: NautilusPrefectureCode? = null
)
