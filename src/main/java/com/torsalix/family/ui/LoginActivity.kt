/*
 * Builds a sign-in screen with three image buttons that authorize through WeChat, QQ or Weibo,
 * then registers the user with the backend and opens MainActivity. For QQ and Weibo, authorization
 * is followed by a profile request whose reply fills unionid, nickname, sex, headurl and source
 * before submitLogin runs. submitLogin also runs on every onResume and only acts once unionid is
 * non-empty. Tokens, the Tencent client and the Weibo SsoHandler live on MyApp. onActivityResult
 * hands SDK results to whichever of the QQ or Weibo handlers applies.
 */
package com.torsalix.family.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSONObject
import com.torsalix.family.ApiProvider
import com.torsalix.family.BaseObjResult
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.api2.UserApi
import com.quanelia.klib.extension.kIntHeight
import com.quanelia.klib.extension.kIntWidth
import com.quanelia.klib.extension.kRandomId
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WeiboAuthListener
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.exception.WeiboException
import com.tencent.connect.UserInfo
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import rx.functions.Action1

class LoginActivity : BaseActivity(), ApiProvider {

    override fun initialize(savedInstanceState: Bundle?) {

        // The root layout stacks, from the bottom up, a button row, a divider and an image, linked
        // by RelativeLayout ABOVE rules that refer to view ids.
        relativeLayout {
            backgroundResource = R.mipmap.login_bg2
            fitsSystemWindows = true

            imageView(R.mipmap.login_top) {
            }.lparams(wrapContent, wrapContent) {
                alignParentTop()
                topMargin = kIntHeight(0.13f)
                leftMargin = kIntWidth(0.09f)
            }

            // Each of the three buttons has width 0 and weight 1, so each takes one third of the
            // row's width.
            val bottomLayout = linearLayout {
                // An id is needed here because the divider's ABOVE rule refers to bottomLayout.id.
                kRandomId()

                wxView = imageView(R.mipmap.btn_login_wx) {
                    onClick { loginWithWechat() }
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1F
                }

                qqView = imageView(R.mipmap.btn_login_qq) {
                    onClick { loginWithQq() }
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1F
                }

                sinaView = imageView(R.mipmap.btn_login_wb) {
                    onClick { loginWithWeibo() }
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1F
                }
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
                bottomMargin = kIntHeight(0.1f)
                topMargin=context.dip(20)
            }


            // The divider is a 1-pixel black line whose id in turn anchors the image above it.
            val lineView = view {
                kRandomId()
                backgroundColor = Color.BLACK
            }.lparams(matchParent, 1) {
                topMargin=context.dip(10)
                leftMargin=context.dip(20)
                rightMargin=context.dip(20)
                addRule(RelativeLayout.ABOVE, bottomLayout.id)
            }

            imageView(R.mipmap.login_bottom) {
            }.lparams(wrapContent, wrapContent) {
                addRule(RelativeLayout.ABOVE, lineView.id)
                leftMargin = kIntWidth(0.09f)
            }
        }

        setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * These are assigned while initialize builds the layout; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wxView: ImageView
    lateinit var qqView: ImageView
    lateinit var sinaView: ImageView



    /**
     * Running submitLogin here means that if a provider has already filled unionid by the time the
     * screen resumes, registration happens without another click.
     */
    override fun onResume() {
        super.onResume()
        submitLogin()
    }

    /**
     * 提交登录信息，成功后进入主页
     */
    fun submitLogin(){
        // TextUtils.isEmpty is true for null or "", so nothing is sent until login data exists;
        // only a successful result opens MainActivity and finishes this screen, and a failure
        // leaves the user here.
        if (!TextUtils.isEmpty(unionid)) {
            api.registerUser(unionid, headurl, nickname, sex, source).post(Action1<BaseObjResult<String>> { result ->
                if (result.success) {
                    startActivity<MainActivity>()
                    finish()
                }
            }).excute()
        }
    }

    /**
     * 登录微信
     */
    fun loginWithWechat() {
        val api = (application as MyApp).getOrCreateWxApi()
        // The request is sent only if WeChat is installed and supports the API; otherwise the
        // click has no effect.
        if (api.isWXAppInstalled && api.isWXAppSupportAPI) {
            val req = SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_testfam";
            api.sendReq(req);

        }
    }

    /**
     * 登录qq
     */
    fun loginWithQq() {

        val tencent = (application as MyApp).getOrCreateTencent()

        // An existing valid session skips the login dialog and goes straight to the profile
        // request.
        if (!tencent.isSessionValid) {
            tencent.login(this, "all", QqLoginListener())
        } else {
            fetchQqUserInfo()
        }
    }

    /**
     * 登录微博
     */
    fun loginWithWeibo() {
        (application as MyApp).ssoHandler = SsoHandler(this, (application as MyApp).getOrCreateAuthInfo())
        (application as MyApp).ssoHandler!!.authorize(WeiboLoginListener())
    }

    /**
     * 微博登录侦听
     */
    inner class WeiboLoginListener : WeiboAuthListener {
        /**
         * The bundle is parsed into a token stored on MyApp, and the flow continues only while
         * that session is valid.
         */
        override fun onComplete(values: Bundle) {
            (application as MyApp).oauth2AccessToken = Oauth2AccessToken.parseAccessToken(values)
            if ((application as MyApp).oauth2AccessToken!!.isSessionValid) {
                val oauth2AccessToken = (application as MyApp).oauth2AccessToken!!
                val uid= oauth2AccessToken.uid


                // The profile request goes to Weibo's own REST API through UserApi.showUser, using
                // the token and uid.
                val retrofit= Retrofit.Builder()
                        .baseUrl("https://api.weibo.com/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()

                val api=retrofit.create(UserApi::class.java)
                api.showUser((application as MyApp).oauth2AccessToken?.token.toString(),uid).enqueue(object :Callback<JSONObject>{
                    override fun onFailure(call: Call<JSONObject>?, t: Throwable?) {

                    }

                    // A gender of "m" maps to "1", and any other value, such as "f" or none, maps
                    // to "0"; if the body is null, toString turns nickname and headurl into the
                    // text "null".
                    override fun onResponse(call: Call<JSONObject>?, response: Response<JSONObject>?) {
                        unionid=uid
                        nickname=response?.body()?.getString("name").toString()
                        sex= if("m"==response?.body()?.getString("gender")) "1" else "0"
                        headurl=response?.body()?.getString("profile_image_url").toString()
                        source="SINA"
                        submitLogin()
                    }
                })

            } else {
                // An invalid session only writes a log entry and no request is made.
                Log.e("er", "error")
            }
        }

        /**
         * Cancellation and SDK errors are ignored, and the user stays on this screen.
         */
        override fun onCancel() {
         }
        override fun onWeiboException(e: WeiboException) {
        }
    }

    /**
     * qq登录侦听
     */
    inner class QqLoginListener : IUiListener {
        override fun onComplete(response: Any?) {
            // The response is turned into text and parsed as JSON by handleQqToken.
            handleQqToken(response.toString())
        }

        override fun onCancel() {
        }

        override fun onError(error: UiError?) {
        }

    }

    /**
     * 保存QQ授权信息
     */
    fun handleQqToken(values: String) {
        // The token, its expiry and the openid go into the shared Tencent instance first, because
        // fetchQqUserInfo builds its request from that instance's qqToken.
        val json = JSONObject.parseObject(values)
        (application as MyApp).getOrCreateTencent().setAccessToken(json.getString("access_token"), json.getString("expires_in"))
        (application as MyApp).getOrCreateTencent().openId = json.getString("openid")
        fetchQqUserInfo()
    }

    /**
     * 获取QQ用户信息
     */
    fun fetchQqUserInfo(){
        UserInfo(this, (application as MyApp).getOrCreateTencent().qqToken).getUserInfo(object : IUiListener {
            override fun onComplete(o: Any) {
                Log.e("result", o.toString())
                val json: JSONObject = JSONObject.parseObject(o.toString())
                // unionid is the Tencent openId, not a profile field; a gender of "男" maps to "1"
                // and anything else maps to "0".
                unionid=(application as MyApp).getOrCreateTencent().openId
                nickname=json.getString("nickname")
                sex= if(TextUtils.equals(json.getString("gender"),"男")) "1" else "0"
                headurl=json.getString("figureurl_qq_2")
                source="QQ"
                submitLogin()
            }

            override fun onCancel() {
            }

            override fun onError(uiError: UiError) {
                Log.e("result", "uiError")

            }

        })
    }
    /**
     * 登录回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Once Weibo login has stored an SsoHandler on MyApp, every later result goes to it; QQ
        // results go to Tencent.onActivityResultData, with a new QqLoginListener, only while no
        // handler is stored.
        if((application as MyApp).ssoHandler != null){
            (application as MyApp).ssoHandler?.authorizeCallBack(requestCode,resultCode,data)
        }else{
            Tencent.onActivityResultData(requestCode,resultCode,data,QqLoginListener())
        }
    }
}
