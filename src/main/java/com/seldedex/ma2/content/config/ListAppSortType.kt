package com.seldedex.ma2.content.config

/**
 * The content module shares the coupon module's sort type.
 */
typealias ListAppSortType = com.seldedex.ma2.coupon.config.ListAppSortType
