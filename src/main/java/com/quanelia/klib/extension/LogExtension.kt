/*
 * Wraps ZLog so that a String can be logged with operator syntax, and a LogType picks one of three
 * ZLog calls for each level. The private d, i, w and e helpers take the tag from the reified
 * static type T, while rangeTo reads the runtime class. For a String, both give the tag "String".
 */
package com.quanelia.klib.extension

import com.quanelia.klib.logger.ZLog

/**
 * description: Log扩展
 *
 */
private inline fun <reified T> T.d(info: String, type: LogType = LogType.CONSOLE) {
    // CONSOLE, LOCAL and BOTH each route to their own ZLog method.
    when (type) {
        LogType.CONSOLE -> {
            // T::class.simpleName is nullable, for example for anonymous types, and is passed on
            // as the tag unchanged.
            ZLog.d(T::class.simpleName, info)
        }
        LogType.LOCAL -> {
            ZLog.d2P(T::class.simpleName, info)
        }
        LogType.BOTH -> {
            ZLog.dAndP(T::class.simpleName, info)
        }
    }
}

private inline fun <reified T> T.i(info: String, type: LogType = LogType.CONSOLE) {
    when (type) {
        LogType.CONSOLE -> {
            ZLog.i(T::class.simpleName, info)
        }
        LogType.LOCAL -> {
            ZLog.i2P(T::class.simpleName, info)
        }
        LogType.BOTH -> {
            ZLog.iAndP(T::class.simpleName, info)
        }
    }
}

private inline fun <reified T> T.w(info: String, type: LogType = LogType.CONSOLE) {
    when (type) {
        LogType.CONSOLE -> {
            ZLog.w(T::class.simpleName, info)
        }
        LogType.LOCAL -> {
            ZLog.w2P(T::class.simpleName, info)
        }
        LogType.BOTH -> {
            ZLog.wAndP(T::class.simpleName, info)
        }
    }
}

private inline fun <reified T> T.e(info: String, type: LogType = LogType.CONSOLE) {
    when (type) {
        LogType.CONSOLE -> {
            ZLog.e(T::class.simpleName, info)
        }
        LogType.LOCAL -> {
            ZLog.e2P(T::class.simpleName, info)
        }
        LogType.BOTH -> {
            ZLog.eAndP(T::class.simpleName, info)
        }
    }
}

/**
 * 以 info 级别输出到控制台，返回空串
 */
operator fun String.dec(): String {
    // T is inferred as String here, so the tag is "String". With a prefix --s on a var, the
    // returned empty string is assigned back, so s becomes "" after logging.
    i(this)
    return ""
}

/**
 * 以 info 级别输出到指定位置
 */
operator fun String.rangeTo(type: LogType) {
    // This is written as "text"..LogType.LOCAL, and it returns Unit.
    when (type) {
        LogType.CONSOLE -> {
            // this::class is the runtime class, so the tag is "String".
            ZLog.i(this::class.simpleName, this)
        }
        LogType.LOCAL -> {
            ZLog.i2P(this::class.simpleName, this)
        }
        LogType.BOTH -> {
            ZLog.iAndP(this::class.simpleName, this)
        }
    }
}
