package com.quanelia.klib.retrofit.handler

import android.app.Activity
import android.app.ProgressDialog

/**
 * description: 请求进度对话框
 *
 * Shows and dismisses a ProgressDialog with the given title and message; call both on the main
 * thread.
 */
@Suppress("DEPRECATION")
class DialogHandler(private val activity: Activity,
                    private val title: String,
                    private val message: String) {

    private var dialog: ProgressDialog? = null

    /**
     * 显示对话框；Activity 已结束时不显示
     */
    fun show() {
        if (activity.isFinishing) return
        val current = dialog ?: ProgressDialog(activity).also {
            it.setTitle(title)
            it.setMessage(message)
            it.setCancelable(false)
            dialog = it
        }
        if (!current.isShowing) current.show()
    }

    /**
     * 关闭对话框
     */
    fun dismiss() {
        val current = dialog ?: return
        // A dialog whose window is already gone (activity destroyed) throws on dismiss.
        if (current.isShowing) {
            try {
                current.dismiss()
            } catch (e: IllegalArgumentException) {
            }
        }
    }
}
