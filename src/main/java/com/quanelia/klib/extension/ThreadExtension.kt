/*
 * Schedules work on the main looper through a new Handler; the activity is checked when the delay
 * ends, not when posting.
 */
package com.quanelia.klib.extension

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * description: 线程扩展
 *
 */

/**
 * delay 毫秒后在主线程执行 block；届时 activity 已结束则不执行
 */
fun uiThread(activity: Activity, delay: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({
        if (!activity.isFinishing) {
            block()
        }
    }, delay)
}
