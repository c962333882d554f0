package com.quanelia.klib.retrofit

import com.quanelia.klib.logger.ZLog
import com.quanelia.klib.retrofit.handler.DialogHandler
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * description: 网络请求执行器
 *
 * Collects the result action, error action and dialog, then runs the request with excute().
 */
class RestExcuter<T> private constructor(private val observable: Observable<T>?) {

    companion object {
        /**
         * A null observable gives an executor whose excute() does nothing.
         */
        fun <T> create(observable: Observable<T>?): RestExcuter<T> = RestExcuter(observable)

        private const val TAG = "RestExcuter"
    }

    private var postAction: Action1<T>? = null
    private var errorAction: Action1<Throwable>? = null
    private var dialogHandler: DialogHandler? = null

    /**
     * 请求成功的回调，在主线程执行
     */
    fun post(action: Action1<T>): RestExcuter<T> {
        postAction = action
        return this
    }

    /**
     * 请求失败的回调，在主线程执行；没有设置时失败只写日志
     */
    fun error(action: Action1<Throwable>): RestExcuter<T> {
        errorAction = action
        return this
    }

    /**
     * 请求期间显示的进度对话框
     */
    fun handler(handler: DialogHandler): RestExcuter<T> {
        dialogHandler = handler
        return this
    }

    /**
     * 在 io 线程请求，在主线程回调；结束或失败后关闭对话框
     */
    fun excute() {
        val source = observable ?: return
        val dialog = dialogHandler
        dialog?.show()
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    // A throw here reaches the error callback below.
                    postAction?.call(result)
                }, { e ->
                    dialog?.dismiss()
                    val action = errorAction
                    if (action != null) {
                        action.call(e)
                    } else {
                        ZLog.e(TAG, "request failed: $e")
                    }
                }, {
                    dialog?.dismiss()
                })
    }
}
