/*
 * Formats one log record as a text line, escaping so that its four tab-separated fields stay
 * unambiguous.
 */
package com.quanelia.klib.logger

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
         * A new formatter on each call, since SimpleDateFormat is not safe to share between
         * threads.
         */
        private fun format() = SimpleDateFormat(TIME_PATTERN, Locale.US)

        private fun escape(s: String): String = buildString {
            for (c in s) {
                // Backslash is escaped too, so a message containing a literal backslash followed
                // by n stays distinct from a newline, which becomes those two characters.
                when (c) {
                    '\\' -> append("\\\\")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    '\t' -> append("\\t")
                    else -> append(c)
                }
            }
        }
    }
}
