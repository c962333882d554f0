package com.quanelia.klib.logger

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * description: 本地日志条目
 *
 * One entry of the local log; stored as one tab-separated line: time, level, tag, message.
 */
data class LoggerBo(val time: Long,
                    val level: LogLevel,
                    val tag: String?,
                    val msg: String) {

    /**
     * 转为一行文本；tab、换行和反斜杠被转义，所以多行信息也只占一行
     */
    fun toLine(): String =
            "${format().format(Date(time))}\t${level.name}\t${escape(tag ?: "")}\t${escape(msg)}"

    companion object {
        private const val TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"

        /**
         * 解析 toLine 写出的一行；格式不对时返回 null
         */
        @JvmStatic
        fun fromLine(line: String): LoggerBo? {
            val parts = line.split('\t')
            if (parts.size != 4) return null
            return try {
                LoggerBo(format().parse(parts[0])?.time ?: return null,
                        LogLevel.valueOf(parts[1]),
                        if (parts[2].isEmpty()) null else unescape(parts[2]),
                        unescape(parts[3]))
            } catch (e: ParseException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        private fun format() = SimpleDateFormat(TIME_PATTERN, Locale.US)

        private fun escape(s: String): String = buildString {
            for (c in s) {
                when (c) {
                    '\\' -> append("\\\\")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    '\t' -> append("\\t")
                    else -> append(c)
                }
            }
        }

        private fun unescape(s: String): String = buildString {
            var i = 0
            while (i < s.length) {
                val c = s[i]
                if (c == '\\' && i + 1 < s.length) {
                    when (s[i + 1]) {
                        'n' -> append('\n')
                        'r' -> append('\r')
                        't' -> append('\t')
                        else -> append(s[i + 1])
                    }
                    i += 2
                } else {
                    append(c)
                    i++
                }
            }
        }
    }
}
