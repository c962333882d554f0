package com.quanelia.klib.extension

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * description: 字符串扩展
 *
 */

/**
 * 按 format 解析为日期，只解析开头符合格式的部分；无法解析时抛出 ParseException
 */
fun String.toDate(format: String): Date =
        SimpleDateFormat(format).parse(this) ?: throw ParseException(this, 0)
