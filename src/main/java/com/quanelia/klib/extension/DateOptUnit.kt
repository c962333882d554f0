/*
 * Names the three calendar units that the date operators accept and maps each one to its
 * java.util.Calendar field constant.
 */
package com.quanelia.klib.extension

import java.util.Calendar

/**
 * description: 时间操作单位
 *
 */
enum class DateOptUnit {
    YEAR, MONTH, DATE;

    fun parseType(): Int = when (this) {
        DateOptUnit.YEAR -> Calendar.YEAR
        DateOptUnit.MONTH -> Calendar.MONTH
        DateOptUnit.DATE -> Calendar.DATE
    }
}
