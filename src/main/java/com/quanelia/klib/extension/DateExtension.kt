/*
 * Extends java.util.Date with operators for calendar arithmetic, field reading, comparison and
 * formatting. Each operator loads the date's instant into a fresh GregorianCalendar in the default
 * time zone, applies Calendar.add or set with the field constant from DateOptUnit.parseType, and
 * returns a new Date, so the receiver is not changed. The year, month and day helpers build
 * DateOperator values, so date + month(2) picks the unit, while a bare Int always counts days.
 */
package com.quanelia.klib.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * description: 时间计算扩展
 *
 */

/**
 * 获取年，月，日选择器对象
 */
fun Any.year(value: Int): DateOperator = DateOperator(DateOptUnit.YEAR, value)

/**
 * The receiver plays no part in the result; month(3) simply yields DateOperator(MONTH, 3).
 */
fun Any.month(value: Int): DateOperator = DateOperator(DateOptUnit.MONTH, value)

fun Any.day(value: Int): DateOperator = DateOperator(DateOptUnit.DATE, value)

/**
 * 加天数
 */
operator fun Date.plus(nextVal: Int): Date {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    // Calendar.add carries into the next month and year, so Jan 30 + 3 gives Feb 2.
    gregorianCalendar.add(DateOptUnit.DATE.parseType(), nextVal)
    return gregorianCalendar.time
}

/**
 * 减天数
 */
operator fun Date.minus(nextVal: Int): Date {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    // Negating the count reuses add, so date - 3 equals date + (-3).
    gregorianCalendar.add(DateOptUnit.DATE.parseType(), nextVal * -1)
    return gregorianCalendar.time
}

/**
 * 加减至年，月，日
 */
operator fun Date.plus(nextVal: DateOperator): Date {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    // Adding months clamps to the last valid day: Jan 31 + month(1) gives Feb 28 or 29.
    gregorianCalendar.add(nextVal.unit.parseType(), nextVal.value)
    return gregorianCalendar.time
}

operator fun Date.minus(nextVal: DateOperator): Date {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    gregorianCalendar.add(nextVal.unit.parseType(), nextVal.value * -1)
    return gregorianCalendar.time
}

/**
 * 本月最后一天
 */
operator fun Date.inc(): Date {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    gregorianCalendar.add(DateOptUnit.MONTH.parseType(),1)
    // Day 0 resolves to the last day of the previous month, which is the original month: Jan 31
    // becomes Feb 28 after the add, then day 0 gives Jan 31. Time of day is kept.
    gregorianCalendar.set(DateOptUnit.DATE.parseType(),0)
    return gregorianCalendar.time
}

/**
 * 本月第一天
 */
operator fun Date.dec(): Date {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    // Only the day changes; hour, minute and second stay as in the receiver.
    gregorianCalendar.set(DateOptUnit.DATE.parseType(),1)
    return gregorianCalendar.time
}

/**
 * 获取时间具体信息，0,1,2,3,4,5 依次为 年，月，日，时，分，秒
 */
operator fun Date.get(position:Int): Int {
    val gregorianCalendar = GregorianCalendar()
    gregorianCalendar.time = this
    // Any position outside 0..5 gives 0, which looks the same as a real zero hour, minute or
    // second.
    return when (position){
        0->gregorianCalendar.get(DateOptUnit.YEAR.parseType())
        // Calendar months run 0 to 11, so March reads as 2 and is returned as 3.
        1->gregorianCalendar.get(DateOptUnit.MONTH.parseType())+1
        2->gregorianCalendar.get(DateOptUnit.DATE.parseType())
        3->gregorianCalendar.get(Calendar.HOUR_OF_DAY)
        4->gregorianCalendar.get(Calendar.MINUTE)
        5->gregorianCalendar.get(Calendar.SECOND)
        else ->0
    }
}

/**
 *和另一日期比较大小
 */
operator fun Date.compareTo(compareDate: Date): Int {
    // Dates are ordered by instant in milliseconds since the epoch; equal instants give 0.
    return this.time.compareTo(compareDate.time)
}

/**
 * 格式化日期，参数需要直接传入格式化规格
 */
infix fun Date.stringFormat(formatType: String): String {
    // A new SimpleDateFormat is built on each call with the default locale and time zone; an
    // invalid pattern throws IllegalArgumentException.
    val dateFormat = SimpleDateFormat(formatType)
    return dateFormat.format(this)
}
