/*
 * Application subclass that sets the REST base URL, body-level HTTP logging and the file
 * downloader during setting setup, then registers push after creation only in the main process. It
 * lazily creates the WeChat, QQ and Weibo SDK objects on first request and caches them in public
 * fields that later calls reuse. The Weibo token, SSO handler and student fields are held here but
 * never assigned in this class.
 */
package com.torsalix.family

import android.app.ActivityManager
import android.content.Context
import android.os.Process

import cn.dreamtobe.filedownloader.OkHttp3Connection
import com.liulishuo.filedownloader.FileDownloader
import com.quanelia.klib.KApp
import com.quanelia.klib.ZSetting
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.xiaomi.mipush.sdk.MiPushClient

import okhttp3.logging.HttpLoggingInterceptor

/**
 * **MyApp**
 * Function : jzgj
 */
class MyApp : KApp() {
    //本地微信api
    var wxApi: IWXAPI? = null
    var tencent: Tencent? = null

    var authInfo: AuthInfo? = null
    var oauth2AccessToken: Oauth2AccessToken? = null
    var ssoHandler: SsoHandler? = null
    var student: Student? = null

    override fun onAfterCreate() {
        super.onAfterCreate()
        // Push registration runs only when isMainProcess finds this pid under the package name, so
        // the app's other processes skip it.
        if (isMainProcess()) {
            MiPushClient.registerPush(this, AppConfig.MI_APP_ID, AppConfig.MI_APP_KEY)
        }
    }

    override fun initSetting(builder: ZSetting.Builder) {
        super.initSetting(builder)
        // Setting the system property family.rest overrides the default base URL.
        builder.setRestBasrUrl(System.getProperty("family.rest", "http://display.school-api.example:9208/display-rest/"))
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies, headers included.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.addCustomInterceptors(interceptor)

        // 初始化下载器并使用自定义httpclient
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(OkHttp3Connection.Creator(HttpClientProvider.customMake().newBuilder()))
                .commit()
    }

    /**
     * Creates the WeChat API and registers the app ID on the first call only; later calls return
     * the cached instance without registering again.
     */
    fun getOrCreateWxApi(): IWXAPI {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID, true)
            wxApi?.registerApp(AppConfig.WECHAT_APP_ID)
        }
        return wxApi!!
    }

    fun getOrCreateTencent(): Tencent {
        if (tencent == null) {
            tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, this)
        }
        return tencent!!
    }


    fun getOrCreateAuthInfo(): AuthInfo {
        if (authInfo == null)
            authInfo = AuthInfo(this, AppConfig.WEIBO_APP_KEY, AppConfig.WEIBO_REDIRECT_URL, "all")

        return authInfo!!
    }

    /**
     * 判断当前是否为主进程
     */
    private fun isMainProcess(): Boolean {
        // Returns false when no running process entry matches both this pid and the package name.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = packageName
        val myPid = Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }
}
