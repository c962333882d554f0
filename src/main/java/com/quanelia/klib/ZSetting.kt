package com.quanelia.klib

import android.content.Context
import okhttp3.Interceptor
import java.io.File

/**
 * description: 应用设置
 *
 * Immutable once built; KApp builds one in onCreate and getKAppSetting() returns it.
 */
class ZSetting private constructor(
        /**
         * Retrofit base URL; empty when none was set.
         */
        val restBaseUrl: String,
        /**
         * Interceptors added, in order, to the OkHttpClient of every ZPresenter.
         */
        val interceptors: List<Interceptor>,
        /**
         * Folder of the disk cache that KCache uses.
         */
        val cachePath: String) {

    /**
     * 设置构建器，缓存目录默认为 cacheDir/kcache
     */
    class Builder(context: Context) {
        private var restBaseUrl = ""
        private val interceptors = mutableListOf<Interceptor>()
        private val cachePath = File(context.cacheDir, "kcache").path

        /**
         * 设置 Retrofit 基础地址，需以 "/" 结尾
         */
        fun setRestBasrUrl(url: String): Builder {
            restBaseUrl = url
            return this
        }

        /**
         * 添加自定义拦截器
         */
        fun addCustomInterceptors(interceptor: Interceptor): Builder {
            interceptors.add(interceptor)
            return this
        }

        fun build(): ZSetting = ZSetting(restBaseUrl, interceptors.toList(), cachePath)
    }
}
