/*
 * Retrofit declarations for two OAuth GET calls, each returning the unparsed JSON body as a
 * fastjson JSONObject.
 */
package com.torsalix.family.request.rest

import com.alibaba.fastjson.JSONObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * **OtherRequest**
 * Function : 微信授权接口
 */
interface OtherRequest {
    /**
     * Trades an authorization code for a token; grantType is sent exactly as given.
     */
    @GET("sns/oauth2/access_token")
    fun getAccessToken(@Query("appid") appid: String,
                       @Query("secret") secret: String,
                       @Query("code") code: String,
                       @Query("grant_type") grantType: String): Call<JSONObject>

    /**
     * Needs both an access token and an openid, sent without any check.
     */
    @GET("sns/userinfo")
    fun getUserInfo(@Query("access_token") accessToken: String,
                    @Query("openid") openid: String): Call<JSONObject>
}
