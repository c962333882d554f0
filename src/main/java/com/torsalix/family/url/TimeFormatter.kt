package com.torsalix.family.url

import java.text.SimpleDateFormat

/**
 * **TimeFormatter**
 * Function : 取 "yyyy-MM-dd HH:mm:ss" 时间的时分
 */
object TimeFormatter {
    fun formatTime(time: String): String =
            SimpleDateFormat("HH:mm").format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time))
}
