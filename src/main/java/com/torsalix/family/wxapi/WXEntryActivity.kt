/*
 * Handles WeChat sign-in results and stores the signed-in user's WeChat profile in shared
 * preferences. Each incoming intent goes to the app's WeChat API object, which calls onResp. A
 * successful SendAuth reply leads to requestAccessToken, which trades the code for a token and
 * openid at api.weixin.qq.com. fetchUserInfo then reads the profile and writes unionid, headurl,
 * sex, nickname and source through the preference delegates. Each path of requestAccessToken and
 * fetchUserInfo ends in finish.
 */
package com.torsalix.family.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.torsalix.family.AppConfig
import com.torsalix.family.MyApp
import com.torsalix.family.request.rest.OtherRequest
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.presenter.StringPreDelegate
import com.quanelia.klib.view.KActivity
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class WXEntryActivity : KActivity(), IWXAPIEventHandler {
    override fun onReq(req: BaseReq?) {
    }

    /**
     * The reply is rebuilt from the activity's intent extras, not from baseResp; errCode 0 starts
     * the token request and any other code just closes the activity.
     */
    override fun onResp(baseResp: BaseResp?) {
        bundle = intent.extras
        val resp = SendAuth.Resp(bundle)
        if (resp.errCode == 0) {
            requestAccessToken(resp.code)
        } else {
            finish()
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        println("wxapi-create")
        (application as MyApp).getOrCreateWxApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onResp reads the activity's intent, so it must be the new one.
        setIntent(intent)
        println("wxapi-onNewIntent")
        (application as MyApp).getOrCreateWxApi().handleIntent(intent, this)
    }

    /**
     * Opened at construction in private mode; each delegate below reads and writes one key of this
     * file and yields "" when the key is absent.
     */
    val operator = getKApplication().getSharedPreferences(AppConfig.APP_NAME, AppCompatActivity.MODE_PRIVATE)
    var unionid by StringPreDelegate(operator, "")
    var headurl by StringPreDelegate(operator, "")
    var nickname by StringPreDelegate(operator, "")
    var sex by StringPreDelegate(operator, "")
    var source by StringPreDelegate(operator, "")

    private var bundle: Bundle? = null

    /**
     * The client has a 15-second connect timeout and a logging interceptor whose logger drops all
     * output.
     */
    val retrofit: Retrofit = run {
        val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor(BodyLogger))
                .build()
        Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
    /**
     * The service is created on first use, during the token request.
     */
    val rest by lazy {
        retrofit.create(OtherRequest::class.java)
    }

    /**
     * The code is the one from the sign-in reply; the secret is masked only in the logged line,
     * while the real value goes in the request.
     */
    private fun requestAccessToken(code: String) {

        Log.e("gettoken", "${retrofit.baseUrl()}sns/oauth2/access_token?appid=${AppConfig.WECHAT_APP_ID}&secret=***&code=${code}&grant_type=authorization_code")

        rest.getAccessToken(
                AppConfig.WECHAT_APP_ID,
                AppConfig.WECHAT_APP_SECRET,
                code,
                "authorization_code"
        )
                .enqueue(object : Callback<JSONObject> {
                    override fun onResponse(call: Call<JSONObject>?, response: Response<JSONObject>?) {
                        // With no body both values are null and become the text "null", and the
                        // profile request is still sent with them.
                        val accessToken = response?.body()?.get("access_token")
                        val openid = response?.body()?.get("openid")
                        fetchUserInfo(
                                accessToken.toString(),
                                openid.toString()
                        )
                    }

                    // A network failure closes the activity with nothing saved.
                    override fun onFailure(call: Call<JSONObject>?, t: Throwable?) {
                        finish()
                    }
                })
    }

    /**
     * Only a body that carries "unionid" changes stored data; every reply or failure then closes
     * the activity.
     */
    private fun fetchUserInfo(accessToken: String, openId: String) {
        rest.getUserInfo(
                accessToken,
                openId
        )
                .enqueue(object : Callback<JSONObject> {
                    override fun onResponse(call: Call<JSONObject>?, response: Response<JSONObject>?) {
                        // getIntValue prints 0 when "sex" is missing.
                        println(response?.body()?.getIntValue("sex"))
                        // An error reply or no body carries no unionid: nothing is saved.
                        if (response?.body()?.get("unionid") == null) {
                            finish()
                            return
                        }

                        // Other missing keys are saved as the text "null"; a missing "sex" saves
                        // "0" through getIntValue.
                        unionid = response.body()?.get("unionid").toString()
                        headurl = response.body()?.get("headimgurl").toString()
                        sex = response.body()?.getIntValue("sex").toString()
                        nickname = response.body()?.get("nickname").toString()
                        source = "WECHAT"

                        finish()
                    }

                    // As with the token request, a failure ends the activity without touching
                    // preferences.
                    override fun onFailure(call: Call<JSONObject>?, t: Throwable?) {
                        finish()
                    }
                })
    }

    // Logger that discards every message
    private object BodyLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
        }
    }
}
