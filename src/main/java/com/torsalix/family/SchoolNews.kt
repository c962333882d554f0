package com.torsalix.family

import java.io.Serializable

/**
 * **SchoolNews.kt**
 * Function : 学校、安全通告
 */
data class SchoolNews(var guid: String,
                      var schoolname: String,
                      var title: String,
                      var addtime: String,
                      var addusername:String
) : Serializable
