/*
 * Shows a web page under a title bar whose left button closes the activity, with the page opened
 * by a form POST of the current student's ids. initialize builds the layout and stores the WebView
 * in the webView field, then configures it and posts to the "url" extra. The back key walks the
 * page history before leaving the activity, and each followed link is reloaded in the same
 * WebView.
 */
package com.torsalix.family.ui

import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.url.CommonUtils
import com.torsalix.family.custom.TitleBar
import com.quanelia.klib.extension.getResColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView

class WebActivity : BaseActivity() {

    override fun initialize(savedInstanceState: Bundle?) {
        // When no "title" extra is given, a fixed default text is shown.
        val title = intent.getStringExtra("title") ?: "智慧校园"
        val barColor = getResColor(R.color.bar_bg_color)
        verticalLayout {
            val bar = TitleBar(context)
            bar.addTitleView(title)
            bar.setBgColor(barColor)
            bar.addLeftBtn(R.mipmap.back_normal_white) {
                finish()
            }
            addView(bar)

            // This assigns the lateinit field, so every later use in initialize and in onKeyDown
            // depends on this layout step running first.
            webView = webView()

        }
        setStatusBarColor(getResColor(R.color.bar_bg_color))

        CommonUtils.configureWebView(webView)

        webView.webViewClient = UrlWebViewClient()
        webView.webChromeClient = TouchIconChromeClient()

        val url = intent.getStringExtra("url")

        val app = application as MyApp

        // Values are neither URL-encoded nor checked; with no student each one becomes the text
        // "null", giving "studentid=null&schoolid=null&classid=null".
        val postData = StringBuilder().append("studentid=").append(app.student?.guid).append("&schoolid=").append(app.student?.schoolid).append("&classid=").append(app.student?.classid).toString()
        webView.postUrl(url, postData.toByteArray())
        println(intent.getStringExtra("url"))
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only when the page has history is the key consumed; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    internal class UrlWebViewClient : WebViewClient() {

        /**
         * Returning true after loading the link in the same view keeps navigation inside this
         * WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            println("url:" + url)
            view?.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // The default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error)
        }
    }


    internal class TouchIconChromeClient : WebChromeClient() {
        override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
            println("touch" + url);
            super.onReceivedTouchIconUrl(view, url, precomposed)
        }
    }

    lateinit var webView: WebView
}
