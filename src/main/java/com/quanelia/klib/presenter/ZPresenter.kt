package com.quanelia.klib.presenter

import com.quanelia.klib.extension.getKAppSetting
import com.quanelia.klib.logger.ZLog
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * description: 网络请求 Presenter 基类
 *
 * Builds the Retrofit implementation of T from the app setting, then calls initialization.
 */
abstract class ZPresenter<T>(clazz: Class<T>) {

    /**
     * Retrofit 接口实现；没有可用的基础地址（未设置、格式错误或应用未创建）时为 null
     */
    val restDao: T? = createRestDao(clazz)

    init {
        initialization()
    }

    /**
     * restDao 构建完成后调用一次
     */
    abstract fun initialization()

    private fun createRestDao(clazz: Class<T>): T? {
        return try {
            val setting = getKAppSetting()
            if (setting.restBaseUrl.isEmpty()) {
                ZLog.w(TAG, "no rest base url set, ${clazz.simpleName} is not created")
                return null
            }
            val client = OkHttpClient.Builder().apply {
                setting.interceptors.forEach { addInterceptor(it) }
            }.build()
            Retrofit.Builder()
                    .baseUrl(setting.restBaseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(clazz)
        } catch (e: Exception) {
            // A base URL without a trailing "/" or a missing KApp ends here.
            ZLog.e(TAG, "cannot create ${clazz.simpleName}: $e")
            null
        }
    }

    private companion object {
        const val TAG = "ZPresenter"
    }
}
