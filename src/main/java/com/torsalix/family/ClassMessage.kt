package com.torsalix.family

import java.io.Serializable

/**
 * **ClassMessage**
 * Function : 班级留言
 */
class ClassMessage : Serializable {
    /*"success": true,
    "msg": "",
    "data": [ClassMessage]

    guid	    留言id
    notice	    留言内容
    voice	    语音文件
    video	    视频文件
    pic	        图片大图
    picsmall	图片小图
    volicelen	语音文件时长
    videoimg	视频预览图
    videosmallimg	视频预览小图
    addusername	留言用户姓名
    addtime	    留言时间*/

    var guid: String = ""
    var notice: String = ""
    var voice: String? = null
    var video: String? = null
    var pic: String = ""
    var picsmall: String = ""
    var volicelen: String? = null
    var videoimg: String? = null
    var videosmallimg: String? = null
    var addusername: String = ""
    var addtime: String = ""
    var adduser : String = ""
}
