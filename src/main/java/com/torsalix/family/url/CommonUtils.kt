package com.torsalix.family.url

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.torsalix.family.ui.ImagePagerActivity
import org.jetbrains.anko.startActivity
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * **CommonUtils**
 * Function : 机型判断、版本号、文件名、网页设置、地址参数、图片浏览
 */
object CommonUtils {

    fun isMiui(): Boolean = "Xiaomi".equals(Build.MANUFACTURER, true)

    /**
     * Meizu adds a static Build.hasSmartBar(); elsewhere the lookup fails and the answer is false.
     */
    fun hasSmartBar(): Boolean = try {
        Build::class.java.getMethod("hasSmartBar").invoke(null) as Boolean
    } catch (e: Exception) {
        false
    }

    fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /**
     * The last path segment of a URL, without its query.
     */
    fun getFileName(url: String?): String = url.orEmpty().substringBefore('?').substringAfterLast('/')

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
    }

    /**
     * The query of a URL as a map in its order; '#' counts as a value, not as a fragment.
     */
    fun parseUrlParams(url: String?): MutableMap<String, String> {
        val params = LinkedHashMap<String, String>()
        if (url == null || !url.contains('?')) return params
        for (pair in url.substringAfter('?').split('&')) {
            if (pair.isNotEmpty()) {
                params.put(URLDecoder.decode(pair.substringBefore('='), "UTF-8"), URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8"))
            }
        }
        return params
    }

    /**
     * The URL without its query, followed by the params as its new query.
     */
    fun appendUrlParams(url: String?, params: Map<String, String>): String {
        val base = url.orEmpty().substringBefore('?')
        if (params.isEmpty()) return base
        return base + "?" + params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
    }

    fun openImagePager(context: Context, index: Int, urls: ArrayList<String>) {
        context.startActivity<ImagePagerActivity>("index" to index, "urls" to urls)
    }
}
