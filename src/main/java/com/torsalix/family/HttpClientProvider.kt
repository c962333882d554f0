/*
 * Builds the OkHttp client whose builder MyApp passes to the file downloader's OkHttp3 connection
 * creator.
 */
package com.torsalix.family

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * **HttpClientProvider.kt**
 * Function : filedownloader方式自定义httpclient
 */
internal object HttpClientProvider {

    fun customMake(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // 15000 ms is a 15-second connect limit, and NO_PROXY skips any system proxy.
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS)
        builder.proxy(Proxy.NO_PROXY)
        return builder.build()
    }

}
