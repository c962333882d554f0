package com.quanelia.klib.extension

/**
 * description: 日期运算参数
 *
 */
data class DateOperator(val unit: DateOptUnit, val value: Int)
