package com.torsalix.family

import java.io.Serializable

/**
 * **ClassPhoto.kt**
 * Function : 班级相册 Model
 */
data class ClassPhoto(var guid: String,
                      var pic: String, //大图地址
                      var picsmall: String //小图地址
) : Serializable
