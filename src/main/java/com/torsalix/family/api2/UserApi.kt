/*
 * Retrofit declaration of one GET whose relative path resolves against the client's base URL and
 * whose body arrives as a fastjson JSONObject.
 */
package com.torsalix.family.api2

import com.alibaba.fastjson.JSONObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * **UserApi**
 * Function : 微博用户信息接口
 */
interface UserApi {
    @GET("2/users/show.json")
    fun showUser(@Query("access_token") accessToken: String,
                 @Query("uid") uid: String): Call<JSONObject>
}
