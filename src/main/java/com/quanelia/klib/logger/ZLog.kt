/*
 * Sends messages to logcat, to an append-only file, or both, replacing null tags and messages with
 * defaults. Only the file path depends on app state: save looks up KApp.current on every call and
 * is synchronized on ZLog, so lines from concurrent threads in the process do not interleave.
 */
package com.quanelia.klib.logger

import android.util.Log
import com.quanelia.klib.KApp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * description: 日志工具
 *
 * d/i/w/e write to logcat; the *2P calls append a LoggerBo line to filesDir/klib.log; the *AndP
 * calls do both. A null tag is logged as "ZLog".
 */
object ZLog {

    private const val DEFAULT_TAG = "ZLog"

    /**
     * 本地日志文件名，位于应用的 filesDir
     */
    const val LOG_FILE_NAME = "klib.log"

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // A null message is logged as the text "null".
        Log.d(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun d2P(tag: String?, msg: String?) = save(LogLevel.DEBUG, tag, msg)

    @JvmStatic
    fun i2P(tag: String?, msg: String?) = save(LogLevel.INFO, tag, msg)

    @JvmStatic
    fun w2P(tag: String?, msg: String?) = save(LogLevel.WARNING, tag, msg)

    @JvmStatic
    fun e2P(tag: String?, msg: String?) = save(LogLevel.ERROR, tag, msg)

    /**
     * 以默认标签写入本地错误日志
     */
    @JvmStatic
    fun e2P(msg: String?) = e2P(DEFAULT_TAG, msg)

    @JvmStatic
    fun dAndP(tag: String?, msg: String?) {
        d(tag, msg)
        d2P(tag, msg)
    }

    @JvmStatic
    fun iAndP(tag: String?, msg: String?) {
        i(tag, msg)
        i2P(tag, msg)
    }

    @JvmStatic
    fun wAndP(tag: String?, msg: String?) {
        w(tag, msg)
        w2P(tag, msg)
    }

    @JvmStatic
    fun eAndP(tag: String?, msg: String?) {
        e(tag, msg)
        e2P(tag, msg)
    }

    /**
     * Appends one line synchronously, so an entry written just before a crash is not lost.
     */
    @Synchronized
    private fun save(level: LogLevel, tag: String?, msg: String?) {
        // Before KApp is attached there is no filesDir, so the message goes to logcat as a warning
        // and is not stored.
        val app = KApp.current
        if (app == null) {
            Log.w(DEFAULT_TAG, "no KApp, local log skipped: $msg")
            return
        }
        val entry = LoggerBo(System.currentTimeMillis(), level, tag ?: DEFAULT_TAG, msg ?: "null")
        try {
            // The file is opened in append mode and closed after each line, which costs an open
            // per call but leaves nothing buffered.
            OutputStreamWriter(FileOutputStream(File(app.filesDir, LOG_FILE_NAME), true), Charsets.UTF_8).use {
                it.write(entry.toLine())
                it.write("\n")
            }
        } catch (e: IOException) {
            // Write failures are reported to logcat and swallowed, so local logging never throws
            // into the caller.
            Log.e(DEFAULT_TAG, "cannot write local log: $e")
        }
    }
}
