package com.torsalix.family.api

import com.torsalix.family.BaseObjResult
import com.torsalix.family.ClassMessage
import com.torsalix.family.ClassPhoto
import com.torsalix.family.MenuInfo
import com.torsalix.family.SchoolNews
import com.torsalix.family.Student
import com.torsalix.family.Version

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

/**
 * **FamilyApi**
 * Function : 家人版网络接口
 */
interface FamilyApi {

    /**
     * 获取第三方登录信息
     */
    @POST("ThirdLogin/login.json")
    fun login(@Query("unionid") unionid: String,
              @Query("imgurl") imgurl: String,
              @Query("nickname", encoded = true)  nickname: String,
              @Query("sex") sex: String,
              @Query("source") loginway: String
    )
            : Observable<BaseObjResult<String>>

    /**
     *  获取菜单列表信息
     */
    @POST("appcenter/getQueryList.json")
    fun requestGetMenuList( @Query("schoolid") schoolid: String
                     ,@Query("reqsource") reqsource: Int? = 2
    )
            : Observable<List<MenuInfo>>

    /**
     *  推送deviceToken
     */
    @POST("ThirdLogin/saveToken.json")
    fun saveToken(@Query("unionid") unionid: String,
                  @Query("phonetoken") phoneToken: String,
                  @Query("phonetype") phoneType: String)
            : Observable<BaseObjResult<String>>

    /**
     * 获取版本信息
     */
    @GET("sys/checkVersion.json?schoolid=77&flag=3")
    fun getVersion()
            : Observable<BaseObjResult<Version>>

    /**
     * 绑定学生
     */
    @POST("bindStudent/bind.json")
    fun bindStudent(@Query("unionid") unionid: String,
                    @Query("name") studentname: String,
                    @Query("classid") classid: String,  //班级
                    @Query("gradeid") gradeid: String,  //年级
                    @Query("schoolid") schoolid: String,
                    @Query("relationname") relationName: String,
                    @Query("phone") parentPhoneNum: String
    )
            : Observable<BaseObjResult<String>>

    /**
     * 获取已绑定班级里的所有学生信息
     */
    @GET("bindStudent/getClass.json")
    fun getClassStudents(@Query("unionid") unionid: String,
                         @Query("invitecode") invitecode: String )
            : Observable<BaseObjResult<List<Student>>>

    /**
     * 获取已绑定学生信息
     */
    @GET("bindStudent/getBindInfo.json")
    fun getBoundStudents(@Query("unionid") unionid: String)
            : Observable<BaseObjResult<List<Student>>>


    /**
     * 获取班级相册信息
     */
    @GET("getInfo/getGalleryList.json")
    fun getClassPhotos(@Query("unionid") unionid: String,
                       @Query("classid") classid: String)
            : Observable<BaseObjResult<List<ClassPhoto>>>

    /**
     * 解绑学生
     */
    @POST("bindStudent/unbind.json")
    fun unbindStudent(@Query("unionid") unionid: String,
                      @Query("guid") guid: String)
            : Observable<BaseObjResult<String>>

    /**
     * 获取班级留言信息
     */
    @GET("getInfo/getNotice.json")
    fun getNotices(@Query("unionid") unionid: String,
                   @Query("classid") classid: String,
                   @Query("name") name: String,
                   @Query("pageno") pageno: Int,
                   @Query("length") length: Int)
            : Observable<BaseObjResult<List<ClassMessage>>>

    /**
     * 获取学校新闻
     */
    @GET("getInfo/schoolnews.json")
    fun getSchoolNews(@Query("unionid") unionid: String,
                      @Query("schoolid") schoolid: String,
                      @Query("pageno") pageno: Int,
                      @Query("length") length: Int)
            : Observable<BaseObjResult<List<SchoolNews>>>

    /**
     * 获取安全信息
     */
    @GET("getInfo/getSafeList.json")
    fun getSafetyNews(@Query("unionid") unionid: String,
                      @Query("schoolid") schoolid: String,
                      @Query("pageno") pageno: Int,
                      @Query("length") length: Int)
            : Observable<BaseObjResult<List<SchoolNews>>>

}
