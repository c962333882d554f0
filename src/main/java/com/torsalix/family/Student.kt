/*
 * Serializable holder for a student's ids and display names, each defaulting to an empty string.
 */
package com.torsalix.family

import java.io.Serializable

/**
 * **Student**
 * Function : 学生及其学校、年级、班级
 */
class Student : Serializable {
    var guid: String = ""
    var name: String = ""
    var schoolid: String = ""
    var schoolname: String = ""
    var classid: String = ""
    var classname: String = ""
    var gradeid: String = ""
    var gradename: String = ""
}
