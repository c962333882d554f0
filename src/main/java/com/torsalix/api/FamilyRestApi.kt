/*
 * Declares the calls the app makes to the family-side backend: registering users and devices,
 * binding and unbinding students, checking the version, and fetching paged class, school and
 * safety news. Each call returns a RestExcuter wrapping the typed reply, which callers then
 * execute; the implementing class supplies the page size.
 */
package com.torsalix.api

import com.torsalix.family.BaseObjResult
import com.torsalix.family.ClassMessage
import com.torsalix.family.ClassPhoto
import com.torsalix.family.MenuInfo
import com.torsalix.family.SchoolNews
import com.torsalix.family.Student
import com.torsalix.family.Version
import com.quanelia.klib.retrofit.RestExcuter

interface FamilyRestApi {

    /**
     * Page size is not a parameter here; the implementation appends its own fixed value.
     */
    fun getClassMessages(unionid: String, classId: String, name: String, pageIndex: Int): RestExcuter<BaseObjResult<List<ClassMessage>>>

    fun registerUser(unionid: String, imgUrl: String, nickname: String, sex: String, source: String): RestExcuter<BaseObjResult<String>>

    fun getInviteClassInfo(unionid: String, inviteId: String): RestExcuter<BaseObjResult<List<Student>>>


    fun addStudentRelation(unionid: String, name: String, classid: String, gradeid: String, schoolid: String, relationname: String, phone: String) : RestExcuter<BaseObjResult<String>>

    /**
     * 绑定的所有学生信息
     */
    fun getBindStudents(unionid : String):RestExcuter<BaseObjResult<List<Student>>>

    /**
     * 解绑
     */
    fun unbindStudent(unionid : String, guid: String):RestExcuter<BaseObjResult<String>>

    fun requestVersion() : RestExcuter<BaseObjResult<Version>>

    /**
     * 向服务端注册设备Token
     */
    fun registerDevice(unionid: String, token: String,  phoneType: String) : RestExcuter<BaseObjResult<String>>

    /**
     * Unlike the other calls, the menu list comes back as a bare list, not inside BaseObjResult,
     * so callers read no result wrapper for it.
     */
    fun getMenuList(schoolId: String) : RestExcuter<List<MenuInfo>>


    fun getSchoolNews(unionid : String, schoolId: String, pageIndex: Int) : RestExcuter<BaseObjResult<List<SchoolNews>>>

    fun getSafetyNews(unionid : String, schoolId: String, pageIndex: Int) : RestExcuter<BaseObjResult<List<SchoolNews>>>


    fun getClassGallery(unionid : String, classid : String) : RestExcuter<BaseObjResult<List<ClassPhoto>>>
}
