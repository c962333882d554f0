/*
 * Implements FamilyRestApi by forwarding each call to the FamilyApi proxy that ZPresenter exposes
 * as restDao, and wraps the returned call in RestExcuter.create. Paged calls append the fixed
 * pageSize, so callers only pass a page index. Several methods reach backend methods under other
 * names, such as registerUser to login and registerDevice to saveToken.
 */
package com.torsalix.rest.impl

import com.torsalix.api.FamilyRestApi
import com.torsalix.family.BaseObjResult
import com.torsalix.family.ClassMessage
import com.torsalix.family.ClassPhoto
import com.torsalix.family.MenuInfo
import com.torsalix.family.SchoolNews
import com.torsalix.family.Student
import com.torsalix.family.Version
import com.torsalix.family.api.FamilyApi
import com.quanelia.klib.presenter.ZPresenter
import com.quanelia.klib.retrofit.RestExcuter
import kotlin.jvm.java
import kotlin.reflect.KClass

class FamilyPresenter(apiClass: KClass<FamilyApi>) : ZPresenter<FamilyApi>(apiClass.java), FamilyRestApi {

    /**
     * This is the page size added to every paged request (class notices, school news, safety
     * news), so changing it changes how many items each of those requests asks for.
     */
    val pageSize = 10

    /**
     * Left empty, so no setup runs for this presenter here.
     */
    override fun initialization() {
    }

    /**
     * Class messages come from the getNotices endpoint; name is passed through unchanged and the
     * fixed pageSize is appended after pageIndex.
     */
    override fun getClassMessages(unionid: String, classId: String, name: String, pageIndex: Int): RestExcuter<BaseObjResult<List<ClassMessage>>> {
        return RestExcuter.create(restDao?.getNotices(unionid, classId, name, pageIndex, pageSize))
    }

    override fun getSchoolNews(unionid: String, schoolId: String, pageIndex: Int): RestExcuter<BaseObjResult<List<SchoolNews>>> {

        return RestExcuter.create(restDao?.getSchoolNews(unionid, schoolId, pageIndex, pageSize))
    }

    override fun getClassGallery(unionid: String, classid: String): RestExcuter<BaseObjResult<List<ClassPhoto>>> {

        return RestExcuter.create(restDao?.getClassPhotos(unionid, classid))
    }


    /**
     * restDao is nullable, so when it is null the safe call yields null and RestExcuter.create
     * receives null instead of a call.
     */
    override fun registerUser(unionid: String, imgUrl: String, nickname: String, sex: String, source: String): RestExcuter<BaseObjResult<String>> {
        return RestExcuter.create(restDao?.login(unionid, imgUrl, nickname, sex, source))
    }

    override fun getInviteClassInfo(unionid: String, inviteId: String): RestExcuter<BaseObjResult<List<Student>>> {
        return RestExcuter.create(restDao?.getClassStudents(unionid, inviteId))
    }


    /**
     * All seven arguments go to bindStudent in the same order, so the parameter orders of this
     * interface and FamilyApi must stay aligned.
     */
    override fun addStudentRelation(unionid: String, name: String, classid: String, gradeid: String, schoolid: String, relationname: String, phone: String): RestExcuter<BaseObjResult<String>> {
        return RestExcuter.create(restDao?.bindStudent(unionid, name, classid, gradeid, schoolid, relationname, phone))

    }

    override fun getBindStudents(unionid: String): RestExcuter<BaseObjResult<List<Student>>> {
        return RestExcuter.create(restDao?.getBoundStudents(unionid))
    }

    override fun unbindStudent(unionid: String, guid: String): RestExcuter<BaseObjResult<String>> {
        return RestExcuter.create(restDao?.unbindStudent(unionid, guid))

    }


    override fun requestVersion(): RestExcuter<BaseObjResult<Version>> {
        return RestExcuter.create(restDao?.getVersion())
    }

    override fun registerDevice(unionid: String, token: String, phoneType: String): RestExcuter<BaseObjResult<String>> {
        return RestExcuter.create(restDao?.saveToken(unionid, token, phoneType))
    }

    /**
     * This returns RestExcuter<List<MenuInfo>> without BaseObjResult, matching the bare-list reply
     * of requestGetMenuList.
     */
    override fun getMenuList(schoolId: String): RestExcuter<List<MenuInfo>> {
        return RestExcuter.create(restDao?.requestGetMenuList(schoolId))
    }

    override fun getSafetyNews(unionid: String, schoolId: String, pageIndex: Int): RestExcuter<BaseObjResult<List<SchoolNews>>> {
        return RestExcuter.create(restDao?.getSafetyNews(unionid, schoolId, pageIndex, pageSize))
    }
}
